/*
 * Declares the app's REST API as a Retrofit interface, which RestClientNew.init turns into a
 * working client that getApi returns. Gson converts request bodies and responses. The calls cover
 * the member account, courses and their classes, exams and questions, favorites, orders, learning
 * tasks, notices, regions, hospitals and competitions. Every call built from it passes through the
 * session interceptor, so the user is identified by the id and session_id headers rather than by
 * parameters. Failed responses can be turned into a RestResult through RestClientNew.handleError.
 */
package com.galvedex.yxgj.rest;

import com.google.gson.JsonObject;
import com.galvedex.yxgj.activity.entity.AppVersion;
import com.galvedex.yxgj.activity.entity.BannerYXGJ;
import com.galvedex.yxgj.activity.entity.Category;
import com.galvedex.yxgj.activity.entity.Competition;
import com.galvedex.yxgj.activity.entity.CompetitionExaminationMemberList;
import com.galvedex.yxgj.activity.entity.CompetitionMember;
import com.galvedex.yxgj.activity.entity.Course;
import com.galvedex.yxgj.activity.entity.CourseClass;
import com.galvedex.yxgj.activity.entity.CourseClassRecord;
import com.galvedex.yxgj.activity.entity.CourseFile;
import com.galvedex.yxgj.activity.entity.EntityList;
import com.galvedex.yxgj.activity.entity.ExamPaperResult;
import com.galvedex.yxgj.activity.entity.ExamQuestionList;
import com.galvedex.yxgj.activity.entity.ExamQuestionResult;
import com.galvedex.yxgj.activity.entity.Hospital;
import com.galvedex.yxgj.activity.entity.KeyValue;
import com.galvedex.yxgj.activity.entity.LoginResult;
import com.galvedex.yxgj.activity.entity.Member;
import com.galvedex.yxgj.activity.entity.Membership;
import com.galvedex.yxgj.activity.entity.NoticeInfo;
import com.galvedex.yxgj.activity.entity.Order;
import com.galvedex.yxgj.activity.entity.PhoneNumberSecure;
import com.galvedex.yxgj.activity.entity.Question;
import com.galvedex.yxgj.activity.entity.QuestionBank;
import com.galvedex.yxgj.activity.entity.QuestionCorrection;
import com.galvedex.yxgj.activity.entity.QuestionReport;
import com.galvedex.yxgj.activity.entity.Region;
import com.galvedex.yxgj.activity.entity.StsFile;
import com.galvedex.yxgj.activity.entity.Task;
import com.galvedex.yxgj.activity.entity.TaskList;
import com.galvedex.yxgj.activity.entity.UserSecure;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface VitaInterface {
    /**
     * member相关interface
     */
    /*登录*/
    @POST("member/session")
    Call<LoginResult> login(@Body UserSecure userSecure);

    /*注册*/
    @POST("member/register")
    Call<JsonObject> register(@Body UserSecure userSecure);

    /*登录，修改，重置密码*/
    @POST("member/password/pin")
    Call<JsonObject> changePasswordUsePin(@Body UserSecure userSecure);


    /*获取当前用户信息*/
    @GET("member/{id}")
    Call<Member> getMemberInfo(@Path("id") Long id);


    /*更新当前用户*/
    @PUT("member")
    Call<Member> updateMember(@Body Member member);
    // App请求后台的 banner
    @GET("system/banner/paged_list")
    Call<EntityList<BannerYXGJ>> getBannerList(@Query("offset") long offset, @Query("rows") long rows, @Query("disabled") long disabled, @Query("location") String location);
    /*修改成员昵称*/
    @PUT("member/nickname")
    Call<JsonObject> updateMemberNickname(@Body Member member);
    /*更新头像*/
   @PUT("member/avatar")
   Call<JsonObject> uploadHeadImage(@Body Member member);

   //  获取后台最新版本
    @GET("system/config/android/latest_version/{myversion_code}")
    Call<AppVersion> getLatestAndroidAppVersion(@Path("myversion_code") int myVersionCode);

    //根据传入任意搜索请求字符串获取面包屑列表 key搜索的名称 pid编号
    @GET("category/get-list")
    Call<List<Category>> getCategoryList(@Query("key") String key, @Query("offset") long offset, @Query("rows") long rows, @Query("type") Long type, @Query("questionBankId") String questionBankId,@Query("questionType") String questionType,@Query("pid") Long pid);

    // 根据类型和题库分类查询分类列表
    @GET("category/paged_list")
    Call<EntityList<Category>> getCourseCategoryList(@Query("key") String key, @Query("offset") long offset, @Query("rows") long rows, @Query("type") Long type, @Query("questionBankId") String questionBankId);

    /*课程相关*/
    //获取课程列表
    @GET("course/site/paged_list")
    Call<EntityList<Course>> getCourseList(@Query("title") String title, @Query("offset") long offset, @Query("rows") long rows, @Query("category") String category, @Query("free") Long free, @Query("grade") Long grade, @Query("newest") Long newest, @Query("hottest") Long hottest);

    //获取最新课程
    @GET("course/newest/paged_list")
    Call<EntityList<Course>> getNewCourseList(@Query("offset") long offset, @Query("rows") long rows);

    //获取热门课程
    @GET("course/hot/paged_list")
    Call<EntityList<Course>> getHotCourseList(@Query("offset") long offset, @Query("rows") long rows);

    //获取课程详细信息
    @GET("course/{id}")
    Call<Course> getCourseInfo(@Path("id") Long id);

    //获取课程的课程文件列表
    @GET("course/file/{id}")
    Call<CourseFile> getCourseFileById(@Path("id") Long id);

    //获取课程的课程班级列表
    @GET("course/class/paged_list")
    Call<EntityList<CourseClass>> getCourseClassList(@Query("offset") long offset, @Query("rows") long rows,@Query("courseId") Long courseId);

    //开始学习/继续学习课程
    @GET("course/class/getclass/{id}")
    Call<CourseClass> getCourseClassByIdList( @Path("id") Long id);

    //开始继续学习课程时，修改课程最新被点击时间
    @POST("course/user/site/{courseId}")
    Call<JsonObject> courseJoinStudy(@Path("courseId") Long courseId);

    //开始学习课程时，修改课程数量
    @GET("member/course/join/{courseId}")
    Call<JsonObject> courseJoin(@Path("courseId") Long courseId);

    //保存课程最近一次学习记录
    @POST("course/class/record")
    Call<CourseClassRecord> setCourseClassRecord(@Body CourseClassRecord record);

    /*收藏课程的状态*/
    @GET("member/course/favor/{courseid}")
    Call<JsonObject> getCourseCollect(@Path("courseid") Long courseId);

    /*收藏课程*/
    @POST("member/course/favor/{courseId}")
    Call<JsonObject> courseCollect(@Path("courseId") Long courseId);

    /*取消收藏课程*/
    @DELETE("member/course/favor/{courseId}")
    Call<JsonObject> unCourseCollect(@Path("courseId") Long courseId);

    //获取当前人的收藏课程列表
    @GET("member/course/favor/paged_list")
    Call<EntityList<Course>> getCourseMyFav(@Query("offset") int offset, @Query("rows") int rows);

    //我的课录
    @GET("course/paged_list/mine")
    Call<EntityList<Course>> getCourseMyRecord(@Query("offset") int offset, @Query("rows") int rows, @Query("progressStatus") int progressStatus);

    //根据试卷分类表，创建试卷
    @POST("exampaperresult/practice/{questionType}")
    Call<ExamPaperResult> createForPractice(@Path("questionType") Long questionType,@Query("type") Long type, @Query("count") long count, @Query("bankId") Long bankId, @Query("categoryId") String categoryId);

    // 根据试卷模板id,以及学员id,创建试卷对象,开始答题
    @POST("exampaperresult")
    Call<ExamPaperResult> startExamPaper(@Body ExamPaperResult examPaperResult);

    // 返回试卷结构下的集合
    @GET("exampaper/{id}")
    Call<ExamQuestionList> getExamQuestionList(@Path("id") Long id);


    /*提交考试的某道题
    * 过用户提交的结果,判断此题的对错
    * */
    @POST("exampaper/question/result")
    Call<ExamQuestionResult> commitExamQuestion(@Body ExamQuestionResult examQuestionResult);

    /*提交考试
    * 题型,检验答案是否正确，以及答题正确率等,
    * 完成时间检验答题用时等 参数 试卷结果的id,
    * * */

    /*完成考试*/
    @PUT("exampaperresult/submit/{id}")
    Call<JsonObject> commitExamPaper(@Path("id") Long id);

    /**
     * The verb selects the action on the shared path member/question/favor/{questionId}: POST adds
     * a favorite, DELETE below removes it, and GET reads its state. Courses follow the same
     * pattern under member/course/favor/{courseId}. The paged_list and report paths under the same
     * prefix are literal text, not the {questionId} template, so they reach different endpoints.
     */
    @POST("member/question/favor/{questionId}")
    Call<JsonObject> questionCollect(@Path("questionId") Long questionId);

    //取消收藏题目
    @DELETE("member/question/favor/{questionId}")
    Call<JsonObject> unQuestionCollect(@Path("questionId") Long questionId);

    //返回题目收藏列表
    @GET("member/question/favor/paged_list")
    Call<EntityList<Question>> getQuestionFavList(@Query("offset") long offset, @Query("rows") long rows, @Query("type") String type);

    /*题目的收藏状态*/
    @GET("member/question/favor/{questionId}")
    Call<JsonObject> getQuestionCollect(@Path("questionId") Long questionId);

    //统计当前用户 各收藏类型的数量
    @GET("member/question/favor/report")
    Call<List<KeyValue>> getQuestionFavReportList();

    @GET("question/{id} ")
    Call<Question> getQuestionInfo(@Path("id") Long id);

    /*错题列表*/
    @GET("member/question/error/paged_list")
    Call<EntityList<Question>> getErrorQuestionList(@Query("offset") long offset, @Query("rows") long rows);


    //获取题目列表
    @GET("question/paged_list")
    Call<EntityList<Question>> getQuestionList(@Query("title") String title, @Query("offset") long offset, @Query("rows") long rows, @Query("questionBankId") String questionBankId, @Query("siteSearch") String siteSearch);

    // 返回试卷结果
    @GET("exampaperresult/result/{examPaperResultId}")
    Call<ExamPaperResult> getExamPaperResult(@Path("examPaperResultId") Long examPaperResultId);

    //返回题目报错的统计
    @GET("question/report/{mid}")
    Call<QuestionReport> getQuestionReportList(@Path("mid") Long mid, @Query("type") String type, @Query("bankid") String bankid, @Query("categoryid") String categoryid);

    // 获取题库列表
    @GET("question/bank/paged_list")
    Call<EntityList<QuestionBank>> getQuestionBankList(@Query("offset") long offset, @Query("rows") long rows);


    //根据区域父id获取区域信息 拿到用到的上两级城市名称
    @GET("system/region/paged_list")
    Call<EntityList<Region>> getRegionList(@Query("offset") long offset, @Query("rows") long rows, @Query("pid") Long pid);

    //获取城市区域信息列表
    @GET("system/region/list/city")
    Call<List<List<Region>>> getRegionList();


    /**
     * Takes no parameters, because the server identifies the user only by the session headers the
     * interceptor adds. The count comes back as a raw JsonObject, so callers read its fields by
     * name. getMessageUnredReport gives the counts per notice type, and readMessage changes the
     * read state.
     */
    @GET("common/noticeinfo/unreadcount")
    Call<JsonObject> getUnMessage();





    @Multipart
    @POST("common/file/images")
    Call<StsFile> uploadImage(@Part MultipartBody.Part file, @Query("optId") String optId);

    //获取订单的列表信息
    @GET("order/paged_list")
    Call<EntityList<Order>> getOrderList(@Query("offset") int offset, @Query("rows") int rows,@Query("status") String status);

    //根据id获取订单的基本信息
    @GET("order/{id}")
    Call<Order> getOrderById(@Path("id") Long id);

    //根据课程ID获取课程的创建订单的信息httpPost
    @POST("order/course")
    Call<JsonObject> createCourseOrder(@Body Order courseOrder);

    //vip的订单兑换
    @POST("order/vip")
    Call<JsonObject> createOrder(@Body Order courseOrder);

    //vip的订单兑换---修改vip头衔
    @POST("order/vip")
    Call<JsonObject> exchangeVip(@Body Order courseOrder);

    //课记的完成巩固任务
    @GET("learning/job/task/detail/{id}")
    Call<Task> getTask(@Path("id") Long id);

    //课记的未完成巩固任务
    @GET("learning/job/mine/paged_list")
    Call<TaskList> getTasks(@Query("offset") int offset, @Query("rows") int rows);

    //获取会员权益的列表
    @GET("system/membership/paged_list")
    Call<EntityList<Membership>> getMemberShip(@Query("offset") long offset, @Query("rows") long rows);

    //获取手机验证码,将手机号码放入body中
    @POST("system/runtime/pin/noToken")
    Call<JsonObject> getPhonePin(@Body PhoneNumberSecure userSecure);

    //根据类型和分类获取相关类型的消息
    @GET("common/noticeinfo/paged_list")
    Call<JsonObject> getMessageType(@Query("offset") int offset, @Query("rows") int rows, @Query("type") String type);
    //统计各个类型的未读数量
    @GET("common/noticeinfo/unread/report")
    Call<List<NoticeInfo>> getMessageUnredReport();


    //获取所有医院信息
    @GET("system/hospital/paged_list")
    Call<EntityList<Hospital>> getHospitalList(@Query("offset") int offset, @Query("rows") int rows, @Query("city") Long city, @Query("county") Long county, @Query("grade") String grade);




    //设置消息已读未读
    @PUT("common/noticeinfo/read")
    Call<JsonObject> readMessage(@Body NoticeInfo noticeInfo);

    //主题赛
    //获取主题赛列表
    @GET("competition/paged_list")
    Call<EntityList<Competition>> getCompetitionList(@Query("title") String title, @Query("offset") long offset, @Query("rows") long rows, @Query("publishStatus") String publishStatus, @Query("progressStatus") String progressStatus, @Query("applied") String applied, @Query("cityId") String cityId, @Query("sdate") String sdate);

    //获取主题赛详细信息
    @GET("competition/{id}")
    Call<Competition> getCompetitionInfo(@Path("id") Long id);

    //获取更多主题赛列表
    @GET("competition/member/paged_list")
    Call<EntityList<CompetitionMember>> getCompetitionMemberList(@Query("title") String title, @Query("offset") long offset, @Query("rows") long rows, @Query("memberId") String memberId);

    //我的主题赛列表列表
    @GET("competition/member/paged_list")
    Call<EntityList<CompetitionMember>> getMyCompetitionList(@Query("offset") long offset, @Query("rows") long rows, @Query("memberId") String memberId);

    //报名主题赛
    @POST("competition/member")
    Call<JsonObject> CompetitionSignUp(@Query("competitionId") String competitionId,@Query("memberIds") String memberIds);

    //获取主题赛考试成员列表
    @GET("competition/member/examination/paged_list")
    Call<CompetitionExaminationMemberList> getCompetitionExaminationMemberList(@Query("offset") long offset, @Query("rows") long rows, @Query("competitionId") String competitionId);

    //提交题目纠错
    @POST("question/correction")
    Call<JsonObject> commitQuestionCorrection(@Body QuestionCorrection questionCorrection);
}
