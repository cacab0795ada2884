/*
 * Gathers shared string and integer constants: slash-separated action names such as "User/login",
 * camelCase key names, status and type values, numeric codes, Chinese display text, and
 * fixed-order label arrays. The strings and ints are plain literals, except
 * ONLINE_HOST_MOBILE_API, which the compiler folds from ONLINE_HOST plus "/mapi_v2". The arrays
 * are the only values built when the class initializes.
 */
package com.mitarel.quketang.util;

/**
 * Every String and int field here is a compile-time constant, so javac copies its value into each
 * class that reads it; after changing one, recompile those classes or they keep the old value.
 */
public class Const {

    public static final String APP_UPDATE = "About/loadAppUpdateInfo";

    public static final String NORMAL_CONTENT = "content";
    public static final String DB_NAME = "quketang";
    /**
     * An absolute URL, so unlike the slash-separated action names it does not depend on
     * ONLINE_HOST.
     */
    public static final String MOBILE_DEVICE_REG = "http://open.edusoho.com/mobstat/installed";
    /**
     * Same value as USER_REG_SMS, so an equals comparison cannot tell the two apart.
     */
    public static final String REG_REQUEST_SMSCODE = "Reg/requestSms";
    public static final String MOBILE_REGISTER = "Reg/mobileRegister";
    public static final String CHECKTOKEN = "User/loginWithToken";
    public static final String LOGIN = "User/login";
    public final static String ONLINE_HOST = "http://mobileapi.app.example";
    /**
     * Folded at compile time, so changing ONLINE_HOST changes this value too.
     */
    public final static String ONLINE_HOST_MOBILE_API = ONLINE_HOST + "/mapi_v2";
    public static final int CACHE_CODE = 0x1111;

    public static final String ACTIONBAR_TITLE = "title";

    public static final String REG_SMS_TYPE = "sms_registration";
    public static final String REG_TYPE = "android";

    /**
     * Hex literals: 0X64, 0X65 and 0X6A are 100, 101 and 106, distinct from REVIEW_LOGIN_SUCCESS
     * (103) and HOMEWORK_SUBMIT_SUCCESS (104).
     */
    public static final int HOMEWORK_EDIT = 0X64;
    public static final int HOMEWORK_CREATE = 0X65;
    public static final int CHALLENGE_DETAIL_REQUEST = 0X6A;
    public static final String COURSE_RECOMMEND = "Course/getCourseHomeworkOthers";
    //作品推荐列表


    public static final String CONST_CHANNEL = "androidpay";
    public static final String CONST_YES = "yes";
    public static final String LESSON_ID = "lessonId";
    public static final String COURSELESSON = "Lesson/getLesson";
    public static final String COURSE_REVIEW = "Course/getReview";
    public static final String HOMEWORK_LIST = "Homework/getHomeworkList";

    public static final String USER_ID = "userId";
    public static final String USERINFO = "User/getUserInfo";
    public static final String CHALLENGE_WORK = "Challenge/challengeWorkExplore";
    /**
     * The value is "homeworkId", not "workId"; these camelCase values are key names, unlike the
     * slash-separated action names around them.
     */
    public static final String WORK_ID = "homeworkId";
    public static final String WORK_STATUS = "workStatus";
    /**
     * WORK_STATUS_FINISHED and COURSE_STATUS_FINISHED share the value "finished", so a bare string
     * cannot show whether it is a work status or a course status.
     */
    public static final String WORK_STATUS_FINISHED = "finished";
    public static final String WORK_STATUS_UNFINISHED = "unfinished";
    public static final String WORK_STATUS_UNCOMMENT = "uncomment";
    public static final String HOMEWORK_INFO = "Homework/getHomeworkById";

    public static final String HOMEWORK_COMMENT = "Homework/getHomeworkCommentById";
    public static final String TERM = "term";
    public static final String USER_MEDALS = "Medal/getMedalListByUserId";

    public static final String CHALLENGE_ID = "challengeId";
    public static final String CHALLENGE_CURRENT = "currentChallenge";
    public static final String CHALLENGE_TITLE = "challengeTitle";

    public static final String COURSE = "Course/getCourseAndChallengesAttachWorkStatus";
    public static final String COURSE_ID = "courseId";
    public static final String COURSE_TITLE = "courseTitle";
    public static final String COURSE_TYPE = "courseType";
    public static final String COURSE_COVER = "courseCover";
    /**
     * The COURSE_REVIEW_ int codes run from 3001 to 3004, ending at COURSE_REVIEW_POST_SUCCESS,
     * and none of them equals another int code in this class.
     */
    public static final int COURSE_REVIEW_ENTRY = 3001;
    public static final String COURSE_REVIEW_COUNT = "reviewCount";
    public static final String COURSE_MY_REVIEW_ID = "reviewId";
    public static final String COURSE_FROM_MYCOURSE = "fromMycourse";
    public static final String COURSE_FREE_JOINED = "justJoinTerm";
    public static final String IS_TERM_MEMBER = "isMember";
    public static final int COURSE_REVIEW_POST_REQ = 3002;
    public static final int COURSE_REVIEW_POST_EDIT_REQ = 3003; //  编辑评论
    public static final String COURSE_REVIEW_POST = "Course/review";
    public static final String COURSE_REVIEW_LIST = "Course/getReviews";
    public static final String RESULT_SUCCESS = "success";
    public static final int REVIEW_LOGIN_SUCCESS = 103;
    public static final int COURSE_REVIEW_POST_SUCCESS = 3004;
    /**
     * 0X068 is hexadecimal 0x68, that is 104; the 0 after X is just a hex digit and does not make
     * it octal.
     */
    public static final int HOMEWORK_SUBMIT_SUCCESS = 0X068;
    public static final String PAYMENTTERMS = "paymentProtocol";
    public static final String USERTERMS = "serviceProtocol";
    public static final int OK = 200;

    public static final String LIVE_STATUS_LIVING = "living";
    public static final String LIVE_STATUS_HASREPLAY = "hasReplay";
    public static final String LIVE_STATUS_REPLAY = "replay";
    public static final String LIVE_STATUS_WILLBELIVE = "willBeLive";
    public static final String LIVE_STATUS_LIVEEND = "liveEnd";

    public static final String REPLAY_STATUS_GENERATED = "generated";
    public static final String SCHEDULE_STATUS_UNLOCK = "unlock";
    public static final String HOMEWORK_NORMAL_STATUS = "normal";
    public static final String HOMEWORK_DRAFT_STATUS = "draft";
    public static final String HOMEWORK_DRAFT_TEMP = "temp";


    public static final String TARGET_ID = "targetId";
    public static final String TARGET_TYPE = "targetType";
    public static final String COURSE_STATUS_ONGOING = "onGoing";
    public static final String COURSE_STATUS_FINISHED = "finished";
    public static final String COURSE_STATUS_WILLGOING = "willGoing";

    public static final String COURSE_SHOW_ORDER = "Order/showOrder";
    public static final String COURSE_TYPE_EXPERIENCE = "experience";
    public static final String COURSE_TYPE_OPENLIVE = "openLive";
    public static final String MEDIA_URI = "Challenge/getChallengeLiveLesson";
    public static final String COURSES_EXPERIENCE = "Course/getExperienceCourses";
    public static final String HOMEWORK_POST_DISCUSS = "Homework/discuss";
    public static final String HOMEWORK_DELETE_DISCUSS = "Homework/discussDelete";
    public static final String HOMEWORK_DISCUSS = "Homework/getDiscussion";
    public static final String MESSAGE_LETTER_SUMMARY = "User/getUserMessages";
    public static final String USER_OAUTH_LOGIN = "User/oauthLogin";

    /**
     * Same value as REG_REQUEST_SMSCODE.
     */
    public static final String USER_REG_SMS = "Reg/requestSms";

    public static final String HOMEWORK_FAVORITE = "Homework/favorite";

    public static final String HOMEWORK_UNFAVORITE = "Homework/unfavorite";
    public static final String ORDER_CREATE = "Order/createOrder";
    public static final String ORDER_CANCEL = "Order/cancel";
    public static final String ORDER_DETAIL = "Order/getDetail";
    public static final String WECHAT_ORDER_PREPAY = "Order/wechatPrePay";

    public static final String COURSE_MEDIA_URL = "Course/getCourseMediaUri";
    public static final String HOMEWORK_UPLOAD_EDITOR_IMAGE = "Homework/uploadHomeworkImg";
    public static final String HOMEWORK_UPLOAD_CONTENT = "Homework/uploadHomeworkContent";
    /**
     * Contains '*', a regex metacharacter, so pass it to String.replace or Pattern.quote rather
     * than to replaceAll or split as a raw pattern.
     */
    public static final String HOMEWORK_UPLOAD_IMAGE_PREFIX = "*img*XX_";
    public static final String MESSAGE_CONVERSATIONS_DETAIL = "Message/conversationDetail";
    public static final String MESSAGE_CONVERSATIONS = "Message/conversations";
    public static final String MESSAGE_SENDMESSAGE = "Message/sendMessage";
    public static final String USER_OAUTH_BIND_SEND_SMS = "Reg/oAuthBindMobileSendSms";
    public static final String USER_OAUTH_BIND = "Reg/oAuthBindMobile";
    public static final String SUGGESTION = "About/feedback";
    public static final String HOMEWORK_BANNER = "Homework/getHomeworkBanner";
    public static final String FAVORITE = "Course/favoriteCourse";
    public static final String UNFAVORITE = "Course/unFavoriteCourse";
    public static final String MY_COUPONS_LIST = "My/couponList";
    public static final String PROFILE_UPDATE_AVATAR = "My/settingAvatarProfile";
    public static final String PROFILE_UPDATE_INFO = "My/settingProfile";
    public static final String COURSES_OPEN = "Course/getFreeCourses";
    public static final String COURSES_PREMIUM = "Course/getPremiumCourses";
    public static final String SCHOOL_BANNER = "School/getSchoolBanner";
    public static final String MY_ORDERS_LIST = "Order/getList";
    public static final String USER_COURSE = "Course/getLearningCourse";
    public static final String MY_CHALLENGES_LIST = "User/getCourseChallenge";
    public static final String LOGOUT = "User/logout";
    public static final String MY_SCHEDULES_LIST = "My/getSchedules";
    public static final String USER_WORKS = "Homework/getHomeworkListById";
    public static final String USER_FAVORITE_COURSE = "Course/getFavoriteCoruse";
    public static final String USER_FAVORITE_WORKS = "Homework/favoriteHomework";

    public static final String COURSE_TYPE_TOBUSINESS = "toBusiness";
    /**
     * Chinese display text: this reads "exclusive course", and COURSE_TYPE_FREE_TITLE below reads
     * "free".
     */
    public static final String COURSE_TYPE_TOBUSINESS_TITLE = "专属课程";
    public static final String COURSE_TYPE_ALLPREMIUM = "premium";
    public static final String COURSE_TYPE_FREE_TITLE = "免费";
    public static final String COMBO_SHOW = "Combo/show";
    public static final String COMBO = "combo";
    public static final String CHECK_COUPON_CODE = "Order/couponCheck";
    public static final String PROJECT = "project";
    public static final String USER_FAVORITE_VIDEO = "Quketang/favoriteExplore";
    public static final String MICRO_VIDEO_TV = "Quketang/explore";
    public static final String REGIST_DEVICE = "School/registDevice";
    public static final String FROM_WHERE = "fromWhere";
    public static final String USER_NOTIFICATION = "User/getUserNotification";
    public static final String WORK_DISCUSSION_COUNT = "discussionCount";
    public static final String USER_PASSWORD_RESET = "My/passwordReset";
    /**
     * Chinese message meaning "data could not be loaded, make sure the network is available".
     */
    public static final String DATA_LOAD_FAIL = "未能正常加载数据,请确保网络可用";
    //update
    public static final int LOW_VERSION = -1;
    /**
     * Together with LOW_VERSION (-1), these take the values -1, 0 and 1 in the same order as their
     * names.
     */
    public static final int NORMAL_VERSION = 0;
    public static final int HIGH_VERSION = 1;
    public static final String CLIENT_CLOSE = "client_closed"; //app client close
    /**
     * Has the same value, 0, as NORMAL_VERSION, so an int alone does not show which constant it
     * came from.
     */
    public static final int NET_WIFI = 0;

    public static final String CACHE_KEY_TYPE = "m3u8_key";
    public static final String CACHE_LESSON_TYPE = "lesson";
    public static final String CACHE_USER_TYPE = "user";
    public static final int CACHE_PROT = 8800;
    public static final int WEB_RES_PROT = 8801;
    /**
     * Another absolute URL that does not depend on ONLINE_HOST.
     */
    public static final String NETWORK_TESTING = "http://help.duobeiyun.com/healthtest/";

    public static final int LIMIT = 10;
    public static final String MEDIA_URL = "mediaUrl";
    /**
     * final fixes only the array reference. Any code can still overwrite an element, and every
     * reader sees the change because all share this one array; the same holds for each array
     * below.
     */
    public final static String[] MESSAGE_TAB_TITLE = new String[]{"通知", "私信"};

    /**
     * Two entries, the same count as USER_FAVORITE_TITLE; in both arrays index 0 refers to courses
     * and index 1 to works.
     */
    public static final String[] USER_FAVORITE_FRAGMENT = new String[]{
            "UserFavoriteCourseFragment",
            "UserFavoriteWorksFragment"};
    public static final String[] USER_FAVORITE_TITLE = new String[]{
            "收藏的课程",
            "收藏的作品"};
    /**
     * Three entries, as in INDEX_FRAGMENT_TITLE, MY_COURSE_FRAGMENT and MY_COURSE_TITLE. The two
     * title arrays hold identical strings in the same order but are separate objects, so writing
     * to one leaves the other unchanged.
     */
    public static final String[] INDEX_FRAGMENT = new String[]{
            "PremiumCourseFragment",
            "ExperienceCourseFragment",
            "OpenCourseFragment"};
    public static final String[] INDEX_FRAGMENT_TITLE = new String[]{
            "直播课",
            "体验课",
            "家长公开课"};
    public static final String[] MY_COURSE_FRAGMENT = new String[]{
            "UserLiveCourseFragment",
            "UserExperienceCourseFragment",
            "UserOpenCourseFragment"};
    public static final String[] MY_COURSE_TITLE = new String[]{
            "直播课",
            "体验课",
            "家长公开课"};

    public static final String[] COMBO_TAB_TITLE = new String[]{"系列一", "系列二", "系列三", "系列四"};

    public static final String[] MIRCO_VIDEO_TAGS = new String[]{"商业", "科普", "创意", "编程", "数学"};
    /**
     * The full-width yen/yuan sign U+FFE5, not U+00A5; a search for one does not match the other.
     */
    public static final String RMB = "￥";

}
