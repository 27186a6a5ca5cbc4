/*
 * Fills each field of the target's own class that carries the Bind annotation with the view found
 * under the annotation's id. The search runs in the given view, or in the activity for the second
 * overload. Only getDeclaredFields is read, so annotated fields inherited from superclasses stay
 * untouched. An IllegalAccessException is printed and that field is skipped.
 */
package com.galvedex.yxgj.utils;

import android.app.Activity;
import android.view.View;

import com.galvedex.yxgj.widgets.Bind;

import rx.Observable;

public class BindUtils {

    public static void bind(View view, Object object) {
        Observable.from(object.getClass().getDeclaredFields())
                .filter(field -> field.isAnnotationPresent(Bind.class))
                .subscribe(field -> {
                    try {
                        field.setAccessible(true);
                        // setAccessible lets private fields be written. The value is whatever
                        // findViewById returns, so an id missing from the layout leaves the field
                        // null.
                        field.set(object, view.findViewById(field.getAnnotation(Bind.class).id()));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                });
    }

    public static void bind(Activity activity) {
        Observable.from(activity.getClass().getDeclaredFields())
                .filter(field -> field.isAnnotationPresent(Bind.class))
                .subscribe(field -> {
                    try {
                        field.setAccessible(true);
                        field.set(activity, activity.findViewById(field.getAnnotation(Bind.class).id()));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                });
    }
}
