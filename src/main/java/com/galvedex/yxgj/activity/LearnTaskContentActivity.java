/*
 * Shows the detail of one learning task whose id arrives in the intent. After the views are set
 * up, load fetches the task, and updateUI shows its title and progress and hands it to the
 * expandable list adapter. The adapter starts with no data and receives the task only once the
 * response arrives. Tapping a child row opens CourseInfoActivity for that class's course.
 */
package com.galvedex.yxgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.adapter.TaskContentAdapter;
import com.galvedex.yxgj.activity.entity.CourseClass;
import com.galvedex.yxgj.activity.entity.Task;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.utils.BindUtils;
import com.galvedex.yxgj.widgets.Bind;
import com.galvedex.yxgj.widgets.CircleStrokeProgressBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LearnTaskContentActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {

    @Bind(id = R.id.lin_left)
    private LinearLayout linLeft;
    @Bind(id = R.id.img_left)
    private ImageView imgLeft;
    @Bind(id = R.id.txt_left)
    private TextView txtLeft;
    @Bind(id = R.id.txt_title)
    private TextView txtTitle;
    @Bind(id = R.id.relatve_titile)
    private RelativeLayout rvTitle;
    @Bind(id = R.id.cpb_task)
    CircleStrokeProgressBar mCpbTask;
    @Bind(id = R.id.elv_task_content)
    private ExpandableListView elvTaskContent;
    @Bind(id = R.id.tv_task_title)
    TextView mTvTaskTitle;

    /**
     * Stays null until a response with a body arrives.
     */
    private Task task;
    private long id;
    private TaskContentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_task_content);

        BindUtils.bind(this);

        init();
        load();
    }

    private void init() {
        // -1 is the default when the intent carries no "id" extra; load then skips the request and
        // the screen keeps its empty list.
        id = getIntent().getLongExtra("id", -1);

        linLeft.setOnClickListener(v -> onBackPressed());
        rvTitle.setBackgroundResource(R.color.transparent);
        imgLeft.setVisibility(View.VISIBLE);
        imgLeft.setImageResource(R.drawable.left_main);
        txtLeft.setVisibility(View.VISIBLE);
        txtLeft.setTextColor(getResources().getColor(R.color.main_tab));
        txtTitle.setText("学习任务");
        txtTitle.setTextColor(getResources().getColor(R.color.black));

        // Created without data so the list can be attached now; updateUI supplies the task later.
        adapter = new TaskContentAdapter(this, null);
        elvTaskContent.setAdapter(adapter);
        elvTaskContent.setOnChildClickListener(this);
    }

    private void load() {
        if (id == -1) return;
        RestClientNew.getApi().getTask(id).enqueue(new Callback<Task>() {
            @Override
            public void onResponse(Call<Task> call, Response<Task> response) {
                task = response.body();
                updateUI();
            }

            @Override
            public void onFailure(Call<Task> call, Throwable t) {
                // A failed request only prints the stack trace, so the screen stays as init left
                // it.
                t.printStackTrace();
            }
        });
    }

    private void updateUI() {
        // An empty body leaves the title, progress and list unchanged.
        if (task == null) return;
        mTvTaskTitle.setText(task.getTitle());
        mCpbTask.setProgress(task.getProgress());

        // Gives the adapter the whole task, and the notify call makes the list redraw with its
        // groups and children.
        adapter.setData(task);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // groupPosition indexes the task's learning-task list and childPosition that group's
        // course-class list. The class's course id is passed on as "courseid".
        CourseClass cc = task.getLearningTaskList().get(groupPosition).getCourseClassList().get(childPosition);
        Intent intent = new Intent(this, CourseInfoActivity.class);
        intent.putExtra("courseid", cc.getCourseId());
        startActivity(intent);
        return true;
    }
}
