/*
 * Groups a serializable Pin entity that carries a single public pin string.
 */
package com.galvedex.yxgj.activity.entity;

import java.io.Serializable;

public class User {

    public static class Pin extends BaseEntity implements Serializable {
        /**
         * A fixed serialVersionUID keeps earlier serialized Pin objects readable after compatible
         * edits to the class.
         */
        private static final long serialVersionUID = 4314025804521360904L;
        public String pin;
    }
}
