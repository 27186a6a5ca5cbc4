package com.galvedex.yxgj;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galvedex.yxgj.activity.*;
import com.galvedex.yxgj.activity.entity.ExamQuestionResult;
import com.galvedex.yxgj.camera.CaptureActivity;
import com.galvedex.yxgj.camera.PreviewActivity;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends Harness {

    @Test
    public void freshInstallStartsOnTheLoginScreen() {
        Activity screen = next(launch());
        assertEquals(LoginActivity.class, screen.getClass());
        assertTrue(screen.findViewById(R.id.edit_login_name) instanceof EditText);
        assertTrue(screen.findViewById(R.id.edit_login_psw) instanceof EditText);
    }

    /** Opens every screen with the extras its callers send; none may fail for a missing resource or class. */
    @Test
    public void everyScreenOpens() {
        Activity index = signIn("13800000002", "123456");
        for (int tab : new int[]{R.id.lin_main_2, R.id.lin_main_3, R.id.lin_main_4, R.id.lin_main_5, R.id.lin_main_1}) {
            index.findViewById(tab).performClick();
            settle();
        }
        ArrayList<ExamQuestionResult> results = new ArrayList<>();
        Intent[] screens = {
                to(Welcome.class).putExtra("activity_type", "login"),
                to(RegisterActivity.class), to(ForgetPasswordActivity.class), to(ProtocolActivity.class),
                to(MainActivity.class), to(PersonSetActivity.class).putExtra("memberhead", "/files/avatar.png").putExtra("firstname", "李医生"),
                to(PersonNikeNameActivity.class).putExtra("firstname", "李医生"), to(PersonSafeActivity.class),
                to(AuthenticationActivity.class), to(ImageUpActivity.class).putExtra("image_type", 1).putExtra("image_url", ""),
                to(ImageActivity.class).putExtra("image_url", "/files/avatar.png"),
                to(CityActivity.class).putExtra("activity", "infofragment").putExtra("selectid", 0L).putExtra("index", 0),
                to(CityActivity.class).putExtra("activity", "province").putExtra("selectid", 0L).putExtra("index", 0),
                to(HospitalActivity.class).putExtra("provinceid", 0L).putExtra("cityid", 0L).putExtra("hospitalid", 0L)
                        .putExtra("provincename", "").putExtra("cityname", ""),
                to(CaptureActivity.class), to(PreviewActivity.class).putExtra("path", "").putExtra("frontOrBack", "front"),
                to(CourseInfoActivity.class).putExtra("courseid", 1L), to(CourseClassInfoActivity.class),
                to(AliyunVideoActivity.class).putExtra("coursefileid", 1L).putExtra("videoduration", 0).putExtra("times", 0).putExtra("second", 0),
                to(StudyRecordActivity.class), to(FavRecordActivity.class), to(LearnTaskActivity.class),
                to(LearnTaskContentActivity.class).putExtra("id", 1L),
                to(QuestionBankActivity.class), to(QuestionBankFavActivity.class).putExtra("banktype", 1),
                to(QuestionBankTypeActivity.class).putExtra("banktype", 1).putExtra("banktitle", "药学综合题库").putExtra("bankid", "1"),
                to(ExamPaperActivity.class).putExtra("examinationid", -1L).putExtra("exampaperid", 1L).putExtra("examduration", -1L),
                to(BankTestTypeActivity.class).putExtra("examinationid", 2L).putExtra("exampaperid", 2L).putExtra("examduration", 3600L),
                to(ExamPaperCartActivity.class).putExtra("examQuestionResults", results).putExtra("duration", 0L)
                        .putExtra("exampaperResultId", 1L).putExtra("examResultId", 1L).putExtra("papertitle", "练习"),
                to(ExamPaperCartResultActivity.class).putExtra("exampaperResultId", 1L).putExtra("exampaperresultactivity", false),
                to(ExamPaperResultActivity.class).putExtra("examinationid", -1L).putExtra("exampaperid", 1L)
                        .putExtra("examduration", -1L).putExtra("index", 0),
                to(QuestionInfoActivity.class).putExtra("questionid", 1L),
                to(QuestionCorrectionActivity.class).putExtra("question_id", "1"),
                to(SearchActivity.class).putExtra("viewtable", true).putExtra("banktitle", ""),
                to(CompetitionInfoActivity.class).putExtra("competionid", 1L), to(CompetitionMyActivity.class),
                to(ExaminationRoomActivity.class).putExtra("competionid", 1L).putExtra("examinationtitle", "药学技能竞赛"),
                to(OrderActivity.class), to(MemberOpenVIPActivity.class),
                to(ExchangeVIPActivity.class).putExtra("memberhead", "/files/avatar.png").putExtra("membername", "13800000002").putExtra("memberunit", ""),
                to(MessageActivity.class), to(MessageListActivity.class).putExtra("messagetype", "0").putExtra("messagetitle", "全部消息"),
        };
        for (Intent screen : screens) {
            open(screen);
            settle();
        }
    }
}
