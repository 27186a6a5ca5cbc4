/*
 * Holds one lesson of a course as a mutable bean, with courseType meant to hold one of the three
 * TYPE_ constants, and can turn its exam settings into an Examination. The static
 * getExamination(CourseClass) copies the title, paper id, time, pass score, attempt count and
 * start and end times into a new Examination and fixes displayAnswer at 0. It neither reads nor
 * sets the instance's examination field, which is filled only through setExamination. All fields
 * are wrapper or reference types, so unset values are null and are copied as null.
 */
package com.galvedex.yxgj.activity.entity;

import java.math.BigDecimal;

public class CourseClass {
	/**
	 * These are primitive longs while courseType is a Long, so a test like courseType ==
	 * TYPE_VIDEO unboxes courseType and throws NullPointerException unless it is first checked for
	 * null.
	 */
	public static final long TYPE_GRAPHIC = 0;
	public static final long TYPE_VIDEO = 1;
	public static final long TYPE_EXAMINATION = 2;

	private Long id;// 主键Id
	private Long courseId;// 所属课程id
	/**
	 * getExamination passes this value to Examination.setDuration.
	 */
	private Long time;// 考试课时
	private Long courseType;// 课时类型，0-graphic；1-video；2-examination
	private Long courseFileId;// 课时文件id
	private Long examPaperId;// 关联考卷id(courseType=2的时候对应的exmaPaperId)
	private String title;// 课时标题
	private String imageUrl;// 封面图片地址
	private Long elective;// 是否是选修：0-是；1-否
	private Long completeCondition;// 完成条件 1-查看(默认);2-测验
	/**
	 * Passed unchanged to Examination.setTimes, so the -1 marker for unlimited attempts reaches
	 * the exam as is.
	 */
	private Long examCounts;// 测验次数,默认1次，-1则不限制次数
	/**
	 * getExamination copies examStartTime whatever this type holds, so under type 1 a stored start
	 * time still reaches the Examination.
	 */
	private Long examStartType;// 测验开始时间设置类型，1-不限制，0-自定义
	private Long examStartTime;// 测验开始时间
	
	private Long createUserid;// 创建人id
	private Long createTime;// 创建时间
	private Long updateUserid;// 更新人id
	private Long updateTime;// 更新时间
	private String imageText;// 章节图文
	private BigDecimal passScore;// 考试通过的分数线
	/**
	 * Declared protected, whereas the examination field below has package access and the rest are
	 * private, so subclasses and same-package code can read this one without its getter.
	 */
	protected Long examEndTime;// 考试结束时间
	private Long disable;//是否禁用，0-可用；1-禁用
	private Long completeTime; // 完成的时间
	private Long examinationId; // 对应考卷试题(数据库中的id)
	// 测试考试试题
	Examination examination;
	private Long doneCount;
	/**
	 * These three percentages are stored independently; nothing here checks that they sum to 100.
	 */
	private Long completeMemberPercent;
	private Long learningMemberPercent;
	private Long notStartedMemberPercent;
	private Long notMarkedNumber;
	private Long markedNumber;
	private Long notSubmitNumber;
	private Long status;
	/**
	 * The only Integer field; a Long value needs an explicit intValue() before it can be set here.
	 */
	private Integer classDuration;

	/**
	 * cc must not be null, or the first getter call throws NullPointerException. Every copied
	 * field may itself be null, so the Examination can come back with null title, times or score.
	 */
	public static Examination getExamination(CourseClass cc) {
		Examination exam = new Examination();
		exam.setTitle(cc.getTitle());
		exam.setExampaperId(cc.getExamPaperId());
		exam.setDuration(cc.getTime());
		exam.setScore(cc.getPassScore());
		exam.setTimes(cc.getExamCounts());
		exam.setExamstartTime(cc.getExamStartTime());
		exam.setExamendTime(cc.getExamEndTime());
		// Always 0 for exams built here, whatever the lesson holds; the literal 0l is a long and
		// is boxed to Long for the setter.
		exam.setDisplayAnswer(0l);
		return exam;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCourseId() {
		return courseId;
	}

	public void setCourseId(Long courseId) {
		this.courseId = courseId;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public Long getCourseType() {
		return courseType;
	}

	public void setCourseType(Long courseType) {
		this.courseType = courseType;
	}

	public Long getCourseFileId() {
		return courseFileId;
	}

	public void setCourseFileId(Long courseFileId) {
		this.courseFileId = courseFileId;
	}

	public Long getExamPaperId() {
		return examPaperId;
	}

	public void setExamPaperId(Long examPaperId) {
		this.examPaperId = examPaperId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Long getElective() {
		return elective;
	}

	public void setElective(Long elective) {
		this.elective = elective;
	}

	public Long getCompleteCondition() {
		return completeCondition;
	}

	public void setCompleteCondition(Long completeCondition) {
		this.completeCondition = completeCondition;
	}

	public Long getExamCounts() {
		return examCounts;
	}

	public void setExamCounts(Long examCounts) {
		this.examCounts = examCounts;
	}

	public Long getExamStartType() {
		return examStartType;
	}

	public void setExamStartType(Long examStartType) {
		this.examStartType = examStartType;
	}

	public Long getExamStartTime() {
		return examStartTime;
	}

	public void setExamStartTime(Long examStartTime) {
		this.examStartTime = examStartTime;
	}
	
	public Long getCreateUserid() {
		return createUserid;
	}

	public void setCreateUserid(Long createUserid) {
		this.createUserid = createUserid;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Long getUpdateUserid() {
		return updateUserid;
	}

	public void setUpdateUserid(Long updateUserid) {
		this.updateUserid = updateUserid;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	public String getImageText() {
		return imageText;
	}

	public void setImageText(String imageText) {
		this.imageText = imageText;
	}

	public BigDecimal getPassScore() {
		return passScore;
	}

	public void setPassScore(BigDecimal passScore) {
		this.passScore = passScore;
	}

	public Long getExamEndTime() {
		return examEndTime;
	}

	public void setExamEndTime(Long examEndTime) {
		this.examEndTime = examEndTime;
	}

	public Long getDisable() {
		return disable;
	}

	public void setDisable(Long disable) {
		this.disable = disable;
	}

	public Long getCompleteTime() {
		return completeTime;
	}

	public void setCompleteTime(Long completeTime) {
		this.completeTime = completeTime;
	}

	public Long getExaminationId() {
		return examinationId;
	}

	public void setExaminationId(Long examinationId) {
		this.examinationId = examinationId;
	}

	/**
	 * Overloads the static factory by parameter list; this one only returns the stored field and
	 * never builds an Examination.
	 */
	public Examination getExamination() {
		return examination;
	}

	public void setExamination(Examination examination) {
		this.examination = examination;
	}

	public Long getDoneCount() {
		return doneCount;
	}

	public void setDoneCount(Long doneCount) {
		this.doneCount = doneCount;
	}

	public Long getCompleteMemberPercent() {
        return completeMemberPercent;
    }

    public void setCompleteMemberPercent(Long completeMemberPercent) {
        this.completeMemberPercent = completeMemberPercent;
    }

    public Long getLearningMemberPercent() {
        return learningMemberPercent;
    }

    public void setLearningMemberPercent(Long learningMemberPercent) {
        this.learningMemberPercent = learningMemberPercent;
    }

    public Long getNotStartedMemberPercent() {
        return notStartedMemberPercent;
    }

    public void setNotStartedMemberPercent(Long notStartedMemberPercent) {
        this.notStartedMemberPercent = notStartedMemberPercent;
    }

    public Long getMarkedNumber() {
        return markedNumber;
    }

    public void setMarkedNumber(Long markedNumber) {
        this.markedNumber = markedNumber;
    }

    public Long getNotMarkedNumber() {
        return notMarkedNumber;
    }

    public void setNotMarkedNumber(Long notMarkedNumber) {
        this.notMarkedNumber = notMarkedNumber;
    }

    public Long getNotSubmitNumber() {
        return notSubmitNumber;
    }

    public void setNotSubmitNumber(Long notSubmitNumber) {
        this.notSubmitNumber = notSubmitNumber;
    }

    public Long getStatus() {
        return status;
    }

    public void setStatus(Long status) {
        this.status = status;
    }

    public Integer getClassDuration() {
		return classDuration;
	}

	public void setClassDuration(Integer classDuration) {
		this.classDuration = classDuration;
	}

}
