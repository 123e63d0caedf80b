/*
 * Translates a TaskType enum constant into the relative server interface path, such as
 * "user/login", through one static switch. A caller passes the task type and gets back only the
 * path segment. The method does no joining with a host, no encoding and no checking of the string,
 * so the literal written in a case is exactly what the caller receives. Several constants share
 * one path through grouped case labels. Any constant without a case falls to the default branch
 * and yields null. The class holds no fields, so the result depends only on the argument and calls
 * need no particular order.
 */
package com.model.http;

/**
 * Maps a task type to its server interface path.
 */
public class InterfaceNameHandler {


    /**
     * Static, so callers need no instance. Each case assigns api once and then breaks, so one call
     * performs exactly one assignment before the single return. For example,
     * TaskOrMethod_UserLogin matches the case at 26, api becomes "user/login", the break leaves
     * the switch and that string is returned. If type is null, Java's switch on an enum throws
     * NullPointerException before any label is compared, so callers must pass a non-null constant.
     * A constant that is not listed returns null rather than throwing.
     */
    public static String getMethodName(TaskType type) {
        // Declared without an initial value. The return at the end compiles only because Java's
        // definite-assignment check sees that every branch, the default included, assigns api
        // before leaving the switch. Dropping the default assignment would make the method fail to
        // compile rather than return a stale value.
        String api;
        // Case labels are bare TaskType constant names. Java allows each constant at most once
        // across all labels, so listing a constant again to give it a second path is a compile
        // error, not a silent override. The order of the cases has no effect on which path is
        // returned.
        switch (type) {

            // The prefix here is "settings/" with a trailing s, while the case at 275 returns
            // "setting/getDictionary" without it. The method sends both strings out unchanged, so
            // they name different paths and neither may be normalised into the other.
            case TaskOrMethod_SettingsGet:
                api = "settings/get";
                //  	① 获取app配置
                break;
            // The user cases down to 99 all return "user/" plus an action segment whose camel case
            // is kept exactly, for example "getUser", not "getuser". Nothing here rewrites case or
            // spelling, so editing a literal changes the request path itself.
            case TaskOrMethod_UserGetUser:
                api = "user/getUser";
                // 获取当前登录用户信息
                break;
            case TaskOrMethod_UserGetPublicInfo:
                api = "user/getPublicInfo";
                //② 获取像关注，取消收藏，二手留言等用户公共信息
                break;
            case TaskOrMethod_UserLogin:
                api = "user/login";
                // ③ 	用户登陆
                break;
            case TaskOrMethod_UserLogout:
                api = "user/logout";
                // ④ 	用户退出
                break;
            case TaskOrMethod_UserRegister:
                api = "user/register";
                //  	⑤ 用户注册
                break;
            case TaskOrMethod_UserGetPhoto:
                api = "user/getPhoto";
                // ⑥ 	获取用户头像
                break;
            case TaskOrMethod_UserCheckName:
                api = "user/checkName";
                // ⑦ 	校验登陆名
                break;
            case TaskOrMethod_UserGetCode:
                api = "user/getCode";
                // ⑧ 	请求图片验证码
                break;
            // The action segment is the all-lowercase "verifyimage", unlike most camel-cased
            // neighbours. The path is taken only from this literal, so changing its spelling
            // changes the request.
            case TaskOrMethod_UserVerifyimage:
                api = "user/verifyimage";
                // ⑨ 	校验图片验证码
                break;
            case TaskOrMethod_UserSendPhoneCode:
                api = "user/sendPhoneCode";
                // ⑩ 	发送手机验证码
                break;
            case TaskOrMethod_UserSendSmsCode:
                api = "user/sendSmsCode";
                // ⑪ 	发送短信验证码
                break;
            case TaskOrMethod_UserCheckCode:
                api = "user/checkCode";
                // ⑫ 	校验短信验证码
                break;
            case TaskOrMethod_UserResetPwd:
                api = "user/resetPwd";
                // ⑬ 	重置密码
                break;
            case TaskOrMethod_UserSetProfile:
                api = "user/setProfile";
                // ⑭ 	修改用户基本信息
                break;
            case TaskOrMethod_UserSetProperties:
                api = "user/setProperties";
                // ⑮ 	登录用户添加或修改属性
                break;
            case TaskOrMethod_UserListIntegrals:
                api = "user/listIntegrals";
                // ⑯ 	获取用户积分信息
                break;
            case TaskOrMethod_UserShare:
                api = "user/share";
                // ⑰ 	带邀请分享功能的分享
                break;
            case TaskOrMethod_UserUntreated:
                api = "user/untreated";
                // ⑱ 	获取我的未办事项
                break;
            case TaskOrMethod_UserUpdatePwd:
                api = "user/updatePwd";
                // ⑲ 	修改密码
                break;
            case TaskOrMethod_UserBangdingPhone:
                api = "user/bangdingPhone";
                // ⑳ 	绑定手机号码
                break;
            // The constant name starts with a lower-case "cas", while its path segment is
            // "casUpdatePwd". The mapping exists only through this label, so neither form
            // constrains the other.
            case TaskOrMethod_casUserUpdatePwd:
                api = "user/casUpdatePwd";
                //  	icas用户修改密码
                break;

            // The "mycampus/" cases here and at 143 are separate from the "campus/" cases at 119
            // to 131. Two constants whose names look alike can therefore reach different prefixes.
            case TaskOrMethod_MycampusSearch:
                api = "mycampus/search";
                // 1) 校园搜索
                break;
            case TaskOrMethod_MycampusMoreServers:
                api = "mycampus/moreServers";
                // 2) 更多服务
                break;
            case TaskOrMethod_MycampusMoreInformations:
                api = "mycampus/moreInformations";
                // 3) 更多校园资讯
                break;
            case TaskOrMethod_MycampusMoreActivities:
                api = "mycampus/moreActivities";
                // 4) 更多校园公共活动
                break;
            case TaskOrMethod_CampusListTypes:
                api = "campus/listTypes";
                // 5) 获取服务类型列表
                break;
            case TaskOrMethod_CampusListServers:
                api = "campus/listServers";
                // 6) 服务列表
                break;
            case TaskOrMethod_CampusFavorites:
                api = "campus/favorites";
                // 7) 收藏或取消服务
                break;
            case TaskOrMethod_CampusGetServer:
                api = "campus/getServer";
                // 8) 获取服务
                break;
            case TaskOrMethod_ActivityListActivities:
                api = "activity/listActivities";
                // 9) 公共活动列表
                break;
            case TaskOrMethod_ActivityGetActivity:
                api = "activity/getActivity";
                // 10) 公共活动详情
                break;
            // This constant maps to the bare action "get" under "mycampus/". The short path is
            // still a distinct entry, and it does not overlap the "campus/getServer" path above.
            case TaskOrMethod_MycampusGet:
                api = "mycampus/get";
                // 11) 主页聚合
                break;
            case TaskOrMethod_HobbygroupListTypes:
                api = "hobbygroup/listTypes";
                // 12) 获取分类列表
                break;
            case TaskOrMethod_HobbygroupListHobbyGroups:
                api = "hobbygroup/listHobbyGroups";
                // 13) 获取分类兴趣圈
                break;
            case TaskOrMethod_HobbygroupGetHobbyGroup:
                api = "hobbygroup/getHobbyGroup";
                // 15) 获取兴趣圈详情有部分内容可能不正确
                break;
            case TaskOrMethod_HobbygroupListPosts:
                api = "hobbygroup/listPosts";
                // 20) 获取全部贴子
                break;
            case TaskOrMethod_HobbygroupDeletePosts:
                api = "hobbygroup/deletePosts";
                // 21) 删除贴子
                break;
            case TaskOrMethod_HobbygroupRepliedPosts:
                api = "hobbygroup/repliedPosts";
                // 22) 获取我回复的版块贴子
                break;
            case TaskOrMethod_InformationListInformations:
                api = "information/listInformations";
                // 23) 获取资讯
                break;
            case TaskOrMethod_InformationGetInformation:
                api = "information/getInformation";
                // 25) 获取资讯详情
                break;
            case TaskOrMethod_DiscussListDiscussions:
                api = "discuss/listDiscussions";
                // 27) 获取论道
                break;
            case TaskOrMethod_DiscussSendDiscussion:
                api = "discuss/sendDiscussion";
                // 29) 发论道
                break;
            case TaskOrMethod_DiscussDeleteDiscussion:
                api = "discuss/deleteDiscussion";
                // 30) 删除论道
                break;
            case TaskOrMethod_CommunityListCommunities:
                api = "community/listCommunities";
                // 31) 获取文化社团
                break;
            case TaskOrMethod_CommunityGetCommunity:
                api = "community/getCommunity";
                // 32) 获取社团详情
                break;
            // "favorite/apply" here and "favorite/mallApply" at 540 are separate paths reached by
            // separate constants. Choosing the constant decides which path the caller gets.
            case TaskOrMethod_FavoriteApply:
                api = "favorite/apply";
                //1) 添加新闻，社团或物品收藏功能
                break;
            case TaskOrMethod_FavoriteList:
                api = "favorite/list";
                // 2) 获取贴子，社团，或物品收藏功能
                break;
            case TaskOrMethod_HobbygroupSendPost:
                api = "hobbygroup/sendPost";
                // 	(17) 发贴子
                break;
            // This constant name starts with a lower-case "hobbygroup", unlike the capitalised
            // Hobbygroup constants around it. That matters only where the constant is referenced;
            // the returned path follows the same "hobbygroup/" form.
            case TaskOrMethod_hobbygroupGetPost:
                api = "hobbygroup/getPost";
                // 	18)获取贴子回复
                break;
            case TaskOrMethod_HobbygroupAgrenPosts:
                api = "hobbygroup/agrenPosts";
                // 回复帖子
                break;
            // The path has three segments. The method returns nested paths as plain strings, so
            // the inner slash needs no special handling here.
            case TaskOrMethod_CampusMlhsTypes:
                api = "campus/mlhs/types";
                //题目列表
                break;
            case TaskOrMethod_MessageClassifiedMsgs:
                api = "message/classifiedMsgs";
                //	2）获取消息首页数据
                break;
            case TaskOrMethod_MessageListAdminMsgs:
                api = "message/listAdminMsgs";
                //	3）获取管理员消息列表
                break;
            case TaskOrMethod_MessageListChat:
                api = "message/listChat";
                //4）获取最近2天两个用户之间消息记录及标记为已读
                break;
            case TaskOrMethod_MessageSendMsg:
                api = "message/sendMsg";
                //5）发送消息
                break;
            case TaskOrMethod_MessageUpdateMsgStatus:
                api = "message/updateMsgStatus";
                //6）标记消息为已读
                break;
            // These "user/" cases sit among message and information cases. Because case order is
            // irrelevant in a switch, where a case appears in the list does not change its result.
            case TaskOrMethod_UserListFriends:
                api = "user/listFriends";
                //22) 获取朋友列表
                break;
            case TaskOrMethod_UserListQuasiFriends:
                api = "user/listQuasiFriends";
                //23) 获取准朋友列表
                break;
            case TaskOrMethod_InformationListTypes:
                api = "information/listTypes";
                // 	28) 获取资讯栏目
                break;
            case TaskOrMethod_UserApprove:
                api = "user/approve";
                // 	24) 赞扬自己或准朋友
                break;
            case TaskOrMethod_UserApply:
                api = "user/apply";
                // 	25) 添加准朋友
                break;
            case TaskOrMethod_UserUploadPhoto:
                api = "user/uploadPhoto";
                // 26) 登录用户上传头像
                break;
            case TaskOrMethod_UserDeletePhoto:
                api = "user/deletePhoto";
                // 27) 登录用户删除头像
                break;
            case TaskOrMethod_MessageListMsgs:
                api = "message/listMsgs";
                // 	7）获取消息列表
                break;
            case TaskOrMethod_SettingGetDictionary:
                api = "setting/getDictionary";
                // 	1)获取字典数据
                break;
            case TaskOrMethod_SurveyGetTopic:
                api = "survey/getTopic";
                // 	2）获取问卷列表
                break;
            case TaskOrMethod_SurveySubmit:
                api = "survey/submit";
                // 提交调查问卷
                break;
            case TaskOrMethod_EnrolProgress:
                api = "enrol/progress";
                ////录取进度
                break;
            case TaskOrMethod_EnrolListqa:
                api = "enrol/listqa";
                //提问列表
                break;
            case TaskOrMethod_CourseListCourse:
                api = "course/listCourse";
                //获取课程
                break;
            case TaskOrMethod_ReportSaveReport:
                api = "report/saveReport";
                //	3）保存报表
                break;
            case TaskOrMethod_VoteGetVoteTopic:
                api = "vote/getVoteTopic";
                //	组织职位评选->获取投票列表
                break;
            case TaskOrMethod_VoteVoteSubmit:
                api = "vote/voteSubmit";
                //	2)学生会职位参选->提交投票
                break;

            // This label has no statements, so control falls through to the next label's
            // assignment. Both TaskOrderMethod_MallHomeNewHome and TaskOrMethod_MallHomeHome
            // therefore return "mallHome/home". The two prefixes, TaskOrderMethod_ and
            // TaskOrMethod_, are both constants of the same TaskType parameter.
            case TaskOrderMethod_MallHomeNewHome:
            case TaskOrMethod_MallHomeHome:
                //a)首页数据--生活超市
                api = "mallHome/home";
                break;


            case TaskOrMethod_GoodsTypeListGoodsType:
                //b)获取商品总分类
                api = "goodsType/listGoodsType";
                break;


            // As at 312, an empty label falls through. TaskOrderMethod_CustomgoodsGoodsList and
            // TaskOrMethod_CustomGoodsList both yield "customgoods/goodsList", whose first segment
            // is all lowercase.
            case TaskOrderMethod_CustomgoodsGoodsList:
            case TaskOrMethod_CustomGoodsList:
                //c)商品列表
                api = "customgoods/goodsList";
                break;


            case TaskOrMethod_ShopShopData:
                //d)店铺商品数据
                api = "shop/shopData";
                break;


            case TaskOrMethod_GoodsListGoods:
                //e)商品数据列表
                api = "goods/listGoods";
                break;
            case TaskOrMethod_GoodsGoodsData:
                //g)商品详细信息
                api = "goods/goodsData";
                break;


            // The first segment "shoppingCar" is camel-cased, and the same spelling is repeated at
            // 354, 400 and 412. All four literals must change together if that prefix ever
            // changes.
            case TaskOrMethod_ShoppingCarSaveShoppingCar:
                //p)加入选购车
                api = "shoppingCar/saveShoppingCar";
                break;


            case TaskOrMethod_ShoppingCarListShoppingCar:
                //q)获取选购车列表信息
                api = "shoppingCar/listShoppingCar";
                break;


            // Order creation is reached through several distinct literals: "orders/saveOrders"
            // here, "common/saveNewOrders" at 653, "groupbuying/saveNewOrders" at 814 and
            // "orders/saveNewOrders" at 1032. Picking the wrong constant sends the request to a
            // different path.
            case TaskOrMethod_OrdersSaveOrders:
                //h)创建生活超市订单
                api = "orders/saveOrders";
                break;


            case TaskOrMethod_UserAddressListUserAddress:
                //j)获取收货人列表
                api = "userAddress/listUserAddress";
                break;


            // This case and the address cases below carry no notes, but they follow the same
            // single-assignment pattern. The prefix comes from the literal alone: "orders/" here
            // and "userAddress/" below.
            case TaskOrMethod_OrdersListOrders:
                api = "orders/listOrders";
                break;


            // The save, update and delete address cases use three separate constants and three
            // separate action segments under one "userAddress/" prefix. The path at 863 shares
            // that prefix too.
            case TaskOrMethod_UserAddressSaveUserAddress:
                api = "userAddress/saveUserAddress";
                break;
            case TaskOrMethod_UserAddressUpdateUserAddress:
                api = "userAddress/updateUserAddress";
                break;
            case TaskOrMethod_UserAddressDelUserAddress:
                api = "userAddress/delUserAddress";
                break;


            case TaskOrMethod_ShopListShop:
                //P)获取地理位置对应的商铺--生活超市
                api = "shop/listShop";
                break;


            case TaskOrMethod_HotRecommendlistGoods:
                //R)热门推荐商品数据列表--生活超市
                api = "hotRecommend/listGoods";
                break;


            case TaskOrMethod_ShoppingCarDelShoppingCar:
                //S)删除选购车信息--生活超市
                api = "shoppingCar/delShoppingCar";
                break;


            // The underscore in TaskOrMethod_Shop_ListShopType belongs to the constant name only.
            // The returned path is the slash-separated "shop/listShopType".
            case TaskOrMethod_Shop_ListShopType:
                //O)获取商铺对应的商品分类
                api = "shop/listShopType";
                break;


            // The blank line before break has no effect. The switch still leaves with api set to
            // the checkGoods path.
            case TaskOrMethod_ShoppingCarCheckGoods:
                //T)商品检测--生活超市
                api = "shoppingCar/checkGoods";

                break;


            case TaskOrMethod_Goods_GoodsEvaluate:
                //V)商品评论列表--生活超市
                api = "goods/goodsEvaluate";
                break;


            // Paths are not derived from constant names. TaskOrMethod_SecondHandandLost returns
            // "secondhandandlost/listSecond", and the publish constant at 431 returns
            // "sendSecond", so each mapping must be read from its literal.
            case TaskOrMethod_SecondHandandLost:
                api = "secondhandandlost/listSecond";
                break;
            case TaskOrMethod_SecondHandandLostDelete:
                api = "secondhandandlost/deleteSecond";
                break;
            case TaskOrMethod_SecondHandandLostPublish:
                api = "secondhandandlost/sendSecond";
                break;
            case TaskOrMethod_SecondHandandLostFinish:
                api = "secondhandandlost/finishSecond";
                break;
            case TaskOrMethod_SecondHandandLostDetails:
                api = "secondhandandlost/getSecond";
                break;


            // These constant names end in "Service", but the paths use the "recruit/" prefix with
            // actions such as "listRecruit". As at 425, name and path are linked only by the
            // label.
            case TaskOrMethod_RecruitServiceList:
                api = "recruit/listRecruit";
                break;
            case TaskOrMethod_RecruitServiceSend:
                api = "recruit/sendRecruit";
                break;
            case TaskOrMethod_RecruitServiceDelete:
                api = "recruit/deleteRecruit";
                break;
            case TaskOrMethod_RecruitServiceFinish:
                api = "recruit/finishRecruit";
                break;
            case TaskOrMethod_RecruitServiceDetails:
                api = "recruit/getRecruit";
                break;


            // TaskOrMethod_GetEnglishScore maps to the "thirdparty/" prefix. A constant's name
            // gives no reliable hint of its path's first segment.
            case TaskOrMethod_GetEnglishScore:
                //四六级成绩查询
                api = "thirdparty/getCET";
                break;


            case TaskOrMethod_CommonServerInfo:
                //(2).获取常用的新鲜课程
                api = "common/getCommonServer";
                break;
            case TaskOrMethod_CommonServerSubmit:
                //(3).提交新鲜课程
                api = "common/submitCommonServer";
                break;


            // "getway" has no slash and no prefix, and the same is true of "gethtml" at 485. The
            // method returns these single-segment strings exactly as they are.
            case TaskOrMethod_GetWay:


                //(1).获取支付方式
                api = "getway";
                break;
            case TaskOrMethod_GKY_GetPayHtml:
                //(2).跳转到易宝支付


                api = "gethtml";
                break;


            // The three card cases map to "card/getCard", "card/getConsumeOrSave" and
            // "card/custLoss". Their constant names, such as OneCardSolutionList and
            // OneCardSolutionReportLoss, do not predict these action segments.
            case TaskOrMethod_OneCardSolutionGetCard:
                //1.获取卡信息
                api = "card/getCard";
                break;


            case TaskOrMethod_OneCardSolutionList:
                //2.获取消费记录和充值记录
                api = "card/getConsumeOrSave";
                break;


            case TaskOrMethod_OneCardSolutionReportLoss:
                //3.挂失一卡通
                api = "card/custLoss";
                break;


            // "orders/getPayUrl" here and "common/getPayUrl" at 521 share an action segment under
            // different prefixes. They are separate entries reached by separate constants.
            case TaskOrMethod_OrdersGetPayUrl:
                //用易宝获取支付方式
                api = "orders/getPayUrl";
                break;
            case TaskOrMethod_OrdersEvaluateOrders:
                //评价商品
                api = "orders/evaluateOrders";
                break;
            case TaskOrMethod_OrdersUpdateOrderStatus:
                //确认收货
                api = "orders/updateOrderStatus";
                break;
            case TaskOrMethod_CommonGetPayUrl:
                //通用的获取支付链接
                api = "common/getPayUrl";
                break;
            case TaskOrMethod_ApplyCommunity:
                //添加社团相关
                api = "community/applyCommunity";
                break;
            case TaskOrMethod_CommunityGetStructure:
                //获取所有社团
                api = "community/getStructure";
                break;
            // TaskOrMethod_CommunityGetUserStructure returns "community/getUserCommunity", so the
            // word Structure in the name does not carry into this path.
            case TaskOrMethod_CommunityGetUserStructure:
                //获取个人社团
                api = "community/getUserCommunity";
                break;

            case TaskOrMethod_FavoriteMallList:
                //获取收藏的商品
                api = "favorite/mallList";
                break;
            case TaskOrMethod_FavoriteMallApply:
                //收藏商品
                api = "favorite/mallApply";
                break;

            // This literal and the one at 551 begin with a slash. The case at 555 uses the same
            // "ShopAndOrders" segment without one. The method returns each string unchanged, so
            // callers get the leading slash for these two constants only.
            case TaskOrMethod_CancelOrders:
                //取消订单
                api = "/ShopAndOrders/cancelOrders";
                break;
            case TaskOrMethod_DeleteOrders:
                //删除订单
                api = "/ShopAndOrders/deleteOrders";
                break;
            case TaskOrMethod_GetHotShopTypeList:
                //获取热门商品的分类
                api = "ShopAndOrders/getHotShopTypeList";
                break;
            case TaskOrMethod_ShopAndOrdersRemindOrders:
                //提醒发货
                api = "ShopAndOrders/remindOrders";
                break;
            // The action segment starts with a capital C, unlike the other "orders/" actions, and
            // it is returned with that case intact.
            case TaskOrMethod_CancelUpdateOrderGoods:
                //取消或申请退款
                api = "orders/CancelUpdateOrderGoods";
                break;
            case TaskOrMethod_UserOrdersCount:
                //获取订单数量
                api = "user/ordersCount";
                break;
                //(e).获取售后服务相关信息
            case TaskOrMethod_AfterSaleService:
                api = "shopInfo/show";
                break;

            case TaskOrMethod_QualityCountCredits:
                //获取总学分接口
                api = "quality/countCredits";
                break;
            case TaskOrMethod_QualityActivityList:
                //获取学生参与活动列表接口
                api = "quality/activityList";
                break;
            case TaskOrMethod_QualityGetActivity:
                //查看活动详情接口
                api = "quality/getActivity";
                break;
            case TaskOrMethod_QualityDetailedCredits:
                //获取各模块学分接口
                api = "quality/detailedCredits";
                break;
            case TaskOrMethod_QualityCheckActivity:
                //检查活动分数接口
                api = "quality/checkActivity";
                break;

            // The three cases here use the "procedures/" prefix and carry no notes. The path at
            // 601 contains an underscore, "leaveSchool_home", and is returned with it.
            case TaskOrMethod_LeaveSchoolActivity:

                api = "procedures/leaveSchool";
                break;
            case TaskOrMethod_LeaveSchoolHomeActivity:

                api = "procedures/leaveSchool_home";
                break;
            case TaskOrMethod_LeaveSchoolGetLeaveSchoolServiceInfo:

                api = "procedures/getLeaveSchoolServiceInfo";
                break;


            case TaskOrMethod_AppmenubarGetAppMenuBar:
                //获取数据接口
                api = "appmenubar/getAppMenuBar";
                break;
            case TaskOrMethod_InformationGetInformationList:
                //获取列表数据接口
                api = "information/getInformationList";
                break;
            case TaskOrMethod_CampusGetHomePage:
                //获取首页数据接口
                api = "campus/getHomePage";
                break;
            case TaskOrMethod_CampusGetListTypes:
                //获取分类
                api = "campus/getListTypes";
                break;


            // TaskOrMethod_SecondHandSerach has no statements and falls through, so it shares
            // "search/search" with TaskOrMethod_SearchSearch.
            case TaskOrMethod_SecondHandSerach:
            case TaskOrMethod_SearchSearch:
                //综合搜索接口
                api = "search/search";
                break;
            case TaskOrMethod_StumessageGetHomePage:
                //获取首页公告社团圈接口
                api = "stumessage/getHomePage";
                break;
            case TaskOrMethod_StumessageGetCommunityList:
                //获取社团圈列表接口
                api = "stumessage/getCommunityList";
                break;
            case TaskOrMethod_StumessageGetActivityList:
                //获取公共活动列表接口
                api = "stumessage/getActivityList";
                break;
            // The action "getPayTypeParams" appears under four prefixes: "orders/" here, "common/"
            // at 658, "paycost/" at 688 and "groupbuying/" at 819. Each grouped pair, such as
            // ShopPayParams with GetPayTypeParams, shares only its own prefix.
            case TaskOrMethod_ShopPayParams:
            case TaskOrMethod_GetPayTypeParams:
                //获取支付参数接口-易宝
                api = "orders/getPayTypeParams";
                break;

            case TaskOrMethod_SaveServerOrder:
            case TaskOrMethod_SaveNewOrders:
                //创建订单接口
                api = "common/saveNewOrders";
                break;
            // Through the fall-through, TaskOrMethod_ServerPayParams and
            // TaskOrMethod_GetPayDataParams both return "common/getPayTypeParams". Note that the
            // second name does not contain PayType.
            case TaskOrMethod_ServerPayParams:
            case TaskOrMethod_GetPayDataParams:
                //获取易宝支付参数接口
                api = "common/getPayTypeParams";
                break;

            case TaskOrMethod_UpdataOrderGoods:
                //修改订单商品接口
                api = "orders/updateOrderGoods";
                break;
            case TaskOrMethod_GetRefundInfo:
                //获取订单中的退款金额和运费接口
                api = "orders/getRefundInfo";
                break;
            // The "paycost/" actions here, "list" and "itemlist", are all lowercase. The literal
            // "paycost/saverefund" at 767 is lowercase too, while "paycost/bankList" and the
            // others use camel case.
            case TaskOrMethod_GetWaitPayList:
                //获取代缴费列表接口
                api = "paycost/list";
                break;
            case TaskOrMethod_GetPayDetail:
                //获取代缴费明细列表接口
                api = "paycost/itemlist";
                break;
            // TaskOrMethod_GetRefundDetail falls through, so it yields the same
            // "paycost/refundlist" as TaskOrMethod_GetWaitPayRefundList.
            case TaskOrMethod_GetRefundDetail:
            case TaskOrMethod_GetWaitPayRefundList:
                //获取退款列表接口
                api = "paycost/refundlist";
                break;
            case TaskOrMethod_PayHomePage:
                //  获取代缴费首页接口
                api = "paycost/indexdata";
                break;
            case TaskOrMethod_GetWaitPayCenterParams:
                //  (b)获取支付参数接口-易宝
                api = "paycost/getPayTypeParams";
                break;


            case TaskOrMethod_GetNewcomersInform:
                //  （a)获取学校信息
                api = "schoolInfo/getSchoolInfo";
                break;

            case TaskOrMethod_NewcomersEnrollist:
                //  (a)获取新生缴费项目列表
                api = "enrol/enrollist";
                break;

            case TaskOrMethod_EnrolGetEnrol:
                //  (b)获取项目信息
                api = "enrol/getEnrol";
                break;

            case TaskOrMethod_EnrolRealNamePhone:
                //  (c)实名信息上传
                api = "enrol/realNamePhone";
                break;
            case TaskOrMethod_EnrolTakeRoomKey:
                //  (d)领取宿舍钥匙
                api = "enrol/takeRoomKey";
                break;
            case TaskOrMethod_EnrolSaveStudentInfo:
                //  (e)现场报到信息上传
                api = "enrol/saveStudentInfo";
                break;
            case TaskOrMethod_EnrolSaveStudentInfoNew:
                //  (f)易宝支付回调--代缴费
                api = "enrol/saveStudentInfoNew";
                break;

            case TaskOrMethod_EnrolGetStudentInfo:
                //  (g)获取学生信息
                api = "enrol/getStudentInfo";
                break;

            case TaskOrMethod_EnrolGetStudentInfoNew:
                //  (h)获取学生缴费信息--代缴费
                api = "enrol/getStudentInfoNew";
                break;
            case TaskOrMethod_GoodsListTypeGoods:
                //  (1)获取商品
                api = "goods/listTypeGoods";
                break;
            case TaskOrMethod_GreenChannelSave:
                //  (1)提交绿色通道信息
                api = "greenChannel/save";
                break;
            case TaskOrMethod_SettingsGetPayShow:
                //  (1)获取app是否显示支付宝支付
                api = "settings/getPayShow";
                break;
            case TaskOrMethod_PayCostBankList:
                //获取易宝所支持的银行列表
                api = "paycost/bankList";
                break;

            case TaskOrMethod_PayCostAddBankCard:
                //(.)  添加银行卡
                api = "paycost/addBankCard";
                break;

            case TaskOrMethod_PayCostUserBankList:
                //(h)获取用户所添加的银行卡列表
                api = "paycost/userBankList";
                break;

            case TaskOrMethod_PayCostRemoveBankCard:
                //(j)删除已添加的银行卡
                api = "paycost/removeBankCard";
                break;

            case TaskOrMethod_PayCostSaveRefund:
                //(j)生成退款账单
                api = "paycost/saverefund";
                break;
            // "user/newregister" is a separate path from "user/register" at 35. Each is reached
            // only by its own constant.
            case TaskOrMethod_UserNewregister:
                //(j)注册
                api = "user/newregister";
                break;
            case TaskOrMethod_UserVerifyUserType:
                //(j)注册(a)判断用户类型
                api = "user/verifyUserType";
                break;

            case TaskOrMethod_UserGetOrganization:
                //(j)注册(b)获取用户所在组织
                api = "user/getOrganization";
                break;

            case TaskOrMethod_UserGetStaff:
                //(j)注册(c)获取组织所有员工
                api = "user/getStaff";
                break;

            case TaskOrMethod_UserVerifyPatriarch:
                //家长注册
                api = "user/verifyPatriarch";
                break;
            case TaskOrMethod_CommonWorkGetCommonWork:
                //获取详细列表
                api = "commonwork/getCommonWork";
                break;
            case TaskOrMethod_CommonWorkSubmitCommonWork:
                //提交请假工作流
                api = "commonwork/submitCommonWork";
                break;
            case TaskOrMethod_CommonWorkCancelCommonWork:
                //撤回工作流
                api = "commonwork/cancelCommonWork";
                break;
            case TaskOrMethod_CommonWorkGetCommonWorkQuestion:
                //获取请假问题
                api = "commonwork/getCommonWorkQuestion";
                break;
            case TaskOrMethod_CommonWorkGetApprovalList:
                // 获取审批列表接口
                api = "commonwork/getApprovalList";
                break;
            // Both labels in this group return "groupbuying/saveNewOrders". The prefix is the
            // all-lowercase "groupbuying", also used by every case down to 849.
            case TaskOrMethod_GroupBuyingSaveNewOrder:
            case TaskOrMethod_SaveGroupBuyOrder:
                api = "groupbuying/saveNewOrders";
                break;

            case TaskOrMethod_GroupBuyingGetPayTypeParams:
            case TaskOrMethod_GroupBuyPayParams:
                api = "groupbuying/getPayTypeParams";
                break;

            case TaskOrMethod_GroupBuyingListOrder:
                api = "groupbuying/listOrders";
                break;
            case TaskOrMethod_GroupBuyingEvaluateOrders:
                api = "groupbuying/evaluateOrders";
                break;
            case TaskOrMethod_GroupBuyingGetBuyingCode:
                api = "groupbuying/getBuyingCode";
                break;
            case TaskOrMethod_GroupBuyingGetOrderInfo:
                api = "groupbuying/getOrderInfo";
                break;
            case TaskOrMethod_GroupBuyingConfirmOrder:
                api = "groupbuying/confirmOrder";
                break;

            case TaskOrMethod_GroupBuyingOrderIsExist:
                api = "groupbuying/orderIsExist";
                break;
            // TaskOrMethod_GroupBuyingGetActivityList returns "groupbuying/goodsList", so the word
            // Activity in its name does not appear in the path.
            case TaskOrMethod_GroupBuyingGetActivityList:
                api = "groupbuying/goodsList";
                break;
            case TaskOrMethod_GroupBuyingGetGoodsInfo:
                api = "groupbuying/getGoodsInfo";
                break;

            case TaskOrMethod_GroupBuyingGoodsEvaluate:
                api = "groupbuying/goodsEvaluate";
                break;

            case TaskOrMethod_HomepageGethomelist:
                api = "homepage/gethomelist";
                break;
            case TaskOrMethod_AppmenubarColumnOneClick:
                api = "appmenubar/columnOneClick";
                break;
            case TaskOrMethod_CampusServerPageView:
                api = "campus/serverPageView";
                break;
            case TaskOrMethod_UserAddressGetBuildingList:
                //(c)获取楼层
                api = "userAddress/getBuildingList";
                break;

            case TaskOrMethod_stumessageGetInformations:
                api = "stumessage/getInformations";
                break;
            case TaskOrMethod_CommonAppPayNotify:
                api = "common/appPayNotify";
                break;

            case TaskOrMethod_PingNotifyPayResult:
                api = "pingNotify/payResult";
                break;
            // The GKY_ constants from here on map to several prefixes, including "enrol/",
            // "user/", "campus/" and "commonwork/". The GKY_ part of a name does not select a
            // prefix.
            case TaskOrMethod_GKY_EnrolPaymentInfo:
                api = "enrol/paymentInfo";
                break;
            case TaskOrMethod_GKY_EnrolProfessionList:
                api = "enrol/professionList";
                break;
            case TaskOrMethod_GKY_EnrolProfessionBeSure:
                api = "enrol/professionBeSure";
                break;
            case TaskOrMethod_GKY_EnrolRoomList:
                api = "enrol/roomList";
                break;
            case TaskOrMethod_GKY_EnrolRoomBeSure:
                api = "enrol/roomBeSure";
                break;
            case TaskOrMethod_GKY_EnrolEcardInfo:
                api = "enrol/ecardInfo";
                break;

            case TaskOrMethod_GKY_EnrolReportedInfo:
                api = "enrol/reportedInfo";
                break;
            case TaskOrMethod_GKY_EnrolGreenChannel:
                api = "enrol/greenChannel";
                break;
            case TaskOrMethod_GKY_EnrolDelayedReporting:
                api = "enrol/delayedReporting";
                break;
            case TaskOrMethod_GKY_UserThirdPartVerify:
                api = "user/thirdPartVerify";
                break;
            case TaskOrMethod_GKY_CampusMergeCampus:
                api = "campus/mergeCampus";
                break;
            // This constant names CommonWork, yet it returns a "campus/" path, not one of the
            // "commonwork/" paths used at 794 to 810.
            case TaskOrMethod_GKY_MergeCommonWorkList:
                api = "campus/mergeCommonWorkList";
                break;
            case TaskOrMethod_GKY_ExamTrainingRecords:
                api = "campus/examTrainingRecords";
                break;
            case TaskOrMethod_GKY_ExamPsychologicalRecords:
                api = "campus/examPsychologicalRecords";
                break;
            case TaskOrMethod_GKY_GetPsychological:
                api = "commonwork/getPsychological";
                break;
            case TaskOrMethod_GKY_SubmitPsychological:
                api = "commonwork/submitPsychological";
                break;
            case TaskOrMethod_GKY_CancelPsychological:
                api = "commonwork/cancelPsychological";
                break;

            case TaskOrMethod_GKY_RepairHome:
                api = "repair/home";
                break;
            case TaskOrMethod_GKY_DormitoryInfo:
                api = "repair/dormitoryInfo";
                break;
            case TaskOrMethod_GKY_RepairFaultTypeInfo:
                api = "repair/faultTypeInfo";
                break;
            case TaskOrMethod_GKY_RepairSubmitOnlineRepair:
                api = "repair/submitOnlineRepair";
                break;
            case TaskOrMethod_GKY_RepairOrdersList:
                api = "repair/repairOrdersList";
                break;
            // TaskOrMethod_GetRepairOrder falls through to share "repair/getRepairOrder". The
            // group at 954 works the same way for "repair/submitMoney".
            case TaskOrMethod_GKY_RepairGetRepairOrder:
            case TaskOrMethod_GetRepairOrder:
                api = "repair/getRepairOrder";
                break;
            case TaskOrMethod_GKY_RepairSubmitEvaluate:
                api = "repair/submitEvaluate";
                break;
            case TaskOrMethod_GKY_RepairSubmitRepairStatus:
                api = "repair/submitRepairStatus";
                break;
            case TaskOrMethod_GKY_RepairSubmitMoney:
            case TaskOrMethod_SubmitMoney:
                api = "repair/submitMoney";
                break;
            case TaskOrMethod_GKY_RepairCancelRepairOrder:
                api = "repair/cancelRepairOrder";
                break;
            case TaskOrMethod_GKY_RepairIsRepairOrderExist:
                api = "repair/isRepairOrderExist";
                break;
            case TaskOrMethod_GKY_PublicAreaFindPublicArea:
                api = "publicArea/findPublicArea";
                break;
            case TaskOrMethod_GKY_RepairInspectionReview:
                api = "repair/inspectionReview";
                break;
            // This path and the approval path at 975 have three segments under "repair/inspect/".
            // They differ from the two-segment "repair/inspectionReview" at 968.
            case TaskOrMethod_GKY_RepairInspectList:
                api = "repair/inspect/list";
                break;

            case TaskOrMethod_GKY_RepairInspectApproval:
                api = "repair/inspect/approval";
                break;
            case TaskOrMethod_GKY_AttendanceGetSchoolCalendar:
                api = "attendance/getSchoolCalendar";
                break;
            case TaskOrMethod_GKY_AttendanceTeacherSubmit:
                api = "attendance/teacher/submit";
                break;
            case TaskOrMethod_GKY_AttendanceStudentSubmit:
                api = "attendance/student/submit";
                break;
            case TaskOrMethod_GKY_AttendanceTeacherHome:
                api = "attendance/teacher/home";
                break;
            // The TeacherHistory constant maps to "attendance/teacher/courseRecords". Its details
            // variant at 992 appends a fourth segment, "details", to that same path.
            case TaskOrMethod_GKY_AttendanceTeacherHistory:
                api = "attendance/teacher/courseRecords";
                break;
            case TaskOrMethod_GKY_AttendanceTeacherHistoryDetails:
                api = "attendance/teacher/courseRecords/details";
                break;
            case TaskOrMethod_GKY_AttendanceTeacherGetClassInfo:
                api = "attendance/getClassInfo";
                break;
            // These constants use a lower-case "attendance" after GKY_. Their teacher and
            // counselor paths differ only in the second segment, and each has a "/details" form.
            case TaskOrMethod_GKY_attendanceTeacherGetStudentAttendance:
                api = "attendance/teacher/getStudentAttendance";
                break;
            case TaskOrMethod_GKY_attendanceCounselorGetStudentAttendance:
                api = "attendance/counselor/getStudentAttendance";
                break;
            case TaskOrMethod_GKY_attendanceTeacherGetStudentAttendanceDetails:
                api = "attendance/teacher/getStudentAttendance/details";
                break;
            case TaskOrMethod_GKY_attendanceCounselorGetStudentAttendanceDetails:
                api = "attendance/counselor/getStudentAttendance/details";
                break;
            case TaskOrMethod_GKY_AttendanceCounselorHome:
                api = "attendance/counselor/home";
                break;
            case TaskOrMethod_GKY_AttendanceCounselorClassesInfo:
                api = "attendance/counselor/classesInfo";
                break;
            case TaskOrMethod_GKY_AttendanceCounselorClassInfo:
                api = "attendance/counselor/classInfo";
                break;
            case TaskOrMethod_GKY_AttendanceNotice:
                api = "attendance/attendanceNotice";
                break;
            case TaskOrMethod_GKY_AttendanceTodayClassInfo:
                api = "attendance/today/classInfo";
                break;
            case TaskOrMethod_GKY_AttendanceStudentUpdateStatus:
                api = "attendance/student/updateStatus";
                break;
            case TaskOrMethod_GKY_OaInfo:
                api = "user/oaInfo";
                break;
            case TaskOrMethod_SaveShopOrder:
                api = "orders/saveNewOrders";
                break;
            // The first segment "kuaipin" is returned as written and is not used by any other case
            // here.
            case TaskOrMethod_OpenBox:
                api = "kuaipin/openBox";
                break;
            // TaskOrderMethod_MallHomeCulture and the case at 1040 use the TaskOrderMethod_
            // prefix, as at 312. Both are TaskType constants handled like every other case.
            case TaskOrderMethod_MallHomeCulture:
                api = "mallHome/culture"; // 首页文创数据
                break;
            case TaskOrderMethod_MallHomeFoodArea:
                api = "mallHome/foodArea"; // 首页饭圈数据
                break;
            case TaskOrMethod_OrderTracking:
                api = "orders/orderTracking"; // 订单跟踪
                break;
            // The underscores in these constant names do not appear in the paths, which use
            // slashes, as in "phoneRegainAudit/save".
            case TaskOrMethod_phoneRegainAudit_Save:
                api = "phoneRegainAudit/save"; // 手机找回提交订单
                break;
            case TaskOrMethod_phoneRegainAudit_PhoneCheck:
                api = "phoneRegainAudit/phoneCheck"; // 检测手机是否被申诉，申诉到第几步
                break;
            case TaskOrMethod_ScanMenu_List:
                api = "scanMenu/list"; // 扫一扫-首页
                break;
            case TaskOrMethod_RecyclingOrders_List:
                api = "recyclingOrders/list"; // app获取回收项接口
                break;
            case TaskOrMethod_RecyclingOrders_Confirm:
                api = "recyclingOrders/confirm"; // app确认寄快递接口
                break;
            case TaskOrMethod_RecyclingOrders_RecyclingTips:
                api = "recyclingOrders/recyclingTips"; // app友情提示
                break;
            case TaskOrMethod_RecyclingOrders_UpRecyclingStatus:
                api = "recyclingOrders/upRecyclingStatus"; // 确认领取奖励
                break;
            // TaskOrMethod_GetItems has no repair in its name but maps to "repair/getItems", so
            // the prefix comes only from the literal.
            case TaskOrMethod_GetItems:
                api = "repair/getItems";   //获取报修项详情列表
                break;
            case TaskOrMethod_RepairItemsRecord:
                api = "repair/repairItemsRecord";  //提交报修记录列表
                break;
            case TaskOrMethod_Message_MessageRead:
                api = "message/messageRead";    //消息已读
                break;
            // Reached for any TaskType constant that has no label above, including constants added
            // to the enum without a matching case. It sets null instead of throwing, so a caller
            // has to test for null before using the result.
            default:
                api = null;
                break;


        }
        // The single exit returns exactly the literal chosen in the switch, or null from the
        // default. For example, TaskOrMethod_SecondHandSerach returns "search/search".
        return api;
    }
}
