/*
 * Shows a paged list of learning tasks fetched from the REST API, with pull-to-refresh and
 * load-more. offset and rows set the page window. onRefresh resets offset to 0 and onLoadMore
 * advances it by rows; both then call loadData. loadData's callback stores the response in data
 * and calls updateUI, which replaces the list for the first page and appends otherwise. updateUI
 * also fills the three summary figures at the top. Tapping a row opens LearnTaskContentActivity
 * with that task's id.
 */
package com.galvedex.yxgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.adapter.TaskAdapter;
import com.galvedex.yxgj.activity.entity.Task;
import com.galvedex.yxgj.activity.entity.TaskList;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.utils.BindUtils;
import com.galvedex.yxgj.widgets.Bind;
import com.galvedex.yxgj.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LearnTaskActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, XListView.IXListViewListener {

    @Bind(id = R.id.relatve_titile)
    private RelativeLayout rvTitle;
    @Bind(id = R.id.lin_left)
    private LinearLayout linLeft;
    @Bind(id = R.id.img_left)
    private ImageView imgLeft;
    @Bind(id = R.id.txt_left)
    private TextView txtLeft;
    @Bind(id = R.id.txt_title)
    private TextView txtTitle;
    @Bind(id = R.id.txt_task_number)
    private TextView txtTaskNumber;
    @Bind(id = R.id.txt_duration_today)
    private TextView txtDurationToday;
    @Bind(id = R.id.txt_exceed_other)
    private TextView txtExceedOther;
    @Bind(id = R.id.xlv_tasks)
    private XListView xList;

    /**
     * Last response body; null after a failed request or an empty body.
     */
    private TaskList data;
    /**
     * The same list instance is handed to the adapter, so it is changed in place and then
     * announced with notifyDataSetChanged.
     */
    private List<Task> tasks;
    private TaskAdapter adapter;
    /**
     * Index of the first row requested, moving in steps of rows: 0, 10, 20 and so on.
     */
    private int offset = 0;
    private int rows = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_task);

        // init dereferences the @Bind fields, so binding has to happen after setContentView and
        // before init.
        BindUtils.bind(this);

        init();
        loadData();
    }

    private void init() {
        rvTitle.setBackgroundResource(R.color.transparent);
        imgLeft.setVisibility(View.VISIBLE);
        imgLeft.setImageResource(R.drawable.left_main);
        txtLeft.setVisibility(View.VISIBLE);
        txtLeft.setTextColor(getResources().getColor(R.color.main_tab));
        txtTitle.setText("学习任务");
        txtTitle.setTextColor(getResources().getColor(R.color.black));

        // The list must exist before the adapter, which is built on it.
        tasks = new ArrayList<>();
        adapter = new TaskAdapter(this, tasks);

        linLeft.setOnClickListener(v -> onBackPressed());

        xList.setAdapter(adapter);
        xList.setOnItemClickListener(this);
        xList.setPullLoadEnable(true);
        xList.setPullRefreshEnable(true);
        // Makes this activity receive the pull gestures as onRefresh and onLoadMore.
        xList.setXListViewListener(this);
    }

    private void loadData() {
        // Retrofit's enqueue on Android delivers the callback on the main thread, which lets both
        // branches update views directly.
        RestClientNew.getApi().getTasks(offset, rows).enqueue(new Callback<TaskList>() {
            @Override
            public void onResponse(Call<TaskList> call, Response<TaskList> response) {
                // A non-successful response gives a null body; updateUI then rolls offset back as
                // on failure, but no toast is shown.
                data = response.body();
                updateUI();
            }

            @Override
            public void onFailure(Call<TaskList> call, Throwable t) {
                data = null;
                updateUI();
                showToast(getApplicationContext(), "服务器请求失败");
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, LearnTaskContentActivity.class);
        // XListView places a header row before the first item
        intent.putExtra("id", tasks.get(position - 1).getId());
        startActivity(intent);
    }

    private void updateUI() {
        // Both indicators stop before the null check, so the spinner also ends when the body is
        // empty or the request failed; then the next load asks for the same page again.
        xList.stopRefresh();
        xList.stopLoadMore();

        if (data == null) {
            // Undoes the advance made by onLoadMore: a load-more from 10 to 20 that fails puts
            // offset back to 10, so the next load-more requests 20 again; offset 0 is left as it
            // is and never goes negative.
            if (offset > 0) offset -= rows;
            return;
        }
        // offset 0 means a refresh or the first load, so the earlier rows are dropped instead of
        // being duplicated.
        if (offset == 0)
            tasks.clear();

        tasks.addAll(data.getList());
        adapter.notifyDataSetChanged();
        List<String> header = data.getHeader();

        // The header is used only when it has exactly three entries; any other size leaves the
        // summary texts unchanged. The third entry gets a percent sign appended, so "85" is shown
        // as "85%".
        if (header != null && header.size() == 3) {
            txtTaskNumber.setText(header.get(0));
            txtDurationToday.setText(header.get(1));
            txtExceedOther.setText(String.format(Locale.CHINA, "%s%%", header.get(2)));
        }
    }

    @Override
    public void onRefresh() {
        // Restarting from 0 makes updateUI clear the list when the response arrives.
        offset = 0;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Advances the window before loading, so 0 becomes 10 and the rows from 10 onward are
        // requested.
        offset += rows;
        loadData();
    }
}
