package com.altavio.kaclientsixplus.api;

import com.altavio.kaclientsixplus.module.home.bean.BannerList;
import com.altavio.kaclientsixplus.module.home.bean.BeautyList;
import com.altavio.kaclientsixplus.module.home.bean.CouponListBean;
import com.altavio.kaclientsixplus.module.home.bean.DefaultAddress;
import com.altavio.kaclientsixplus.module.home.bean.ExperienceList;
import com.altavio.kaclientsixplus.module.home.bean.ItemList;
import com.altavio.kaclientsixplus.module.home.bean.ProductDetails;
import com.altavio.kaclientsixplus.module.home.bean.ProductTab;
import com.altavio.kaclientsixplus.module.home.bean.RecommendList;
import com.altavio.kaclientsixplus.module.home.bean.SetCollectionResult;
import com.altavio.kaclientsixplus.module.home.bean.ShopDetails;
import com.altavio.kaclientsixplus.module.home.bean.ShopInfo;
import com.altavio.kaclientsixplus.module.home.bean.ShopList;
import com.altavio.kaclientsixplus.module.home.bean.SkuDetails;
import com.altavio.kaclientsixplus.module.home.bean.SubmitOrderResult;
import com.altavio.kaclientsixplus.module.item.bean.HotSearchResult;
import com.altavio.kaclientsixplus.module.item.bean.ItemsFragmentBean;
import com.altavio.kaclientsixplus.module.item.bean.ItemsHotSearchBean;
import com.altavio.kaclientsixplus.module.item.bean.ItemsTypeBean;
import com.altavio.kaclientsixplus.module.login.bean.LoginResult;
import com.altavio.kaclientsixplus.module.login.bean.RegisterResult;
import com.altavio.kaclientsixplus.module.login.bean.RegisterVerificationCode;
import com.altavio.kaclientsixplus.module.login.bean.ResetResult;
import com.altavio.kaclientsixplus.module.login.bean.ResetVerificationCode;
import com.altavio.kaclientsixplus.module.master.bean.CheckItemList;
import com.altavio.kaclientsixplus.module.master.bean.MasterList;
import com.altavio.kaclientsixplus.module.master.bean.ThumbUpResult;
import com.altavio.kaclientsixplus.module.me.bean.AcquireCouponResult;
import com.altavio.kaclientsixplus.module.me.bean.AddressList;
import com.altavio.kaclientsixplus.module.me.bean.CollectionList;
import com.altavio.kaclientsixplus.module.me.bean.CouponCenterResult;
import com.altavio.kaclientsixplus.module.me.bean.CouponResult;
import com.altavio.kaclientsixplus.module.me.bean.EditAddressResult;
import com.altavio.kaclientsixplus.module.me.bean.ExpendHistoryList;
import com.altavio.kaclientsixplus.module.me.bean.ExpertDetail;
import com.altavio.kaclientsixplus.module.me.bean.ExpertService;
import com.altavio.kaclientsixplus.module.me.bean.MessageDetail;
import com.altavio.kaclientsixplus.module.me.bean.MessageList;
import com.altavio.kaclientsixplus.module.me.bean.ModifyResult;
import com.altavio.kaclientsixplus.module.me.bean.PurchaseDetails;
import com.altavio.kaclientsixplus.module.me.bean.PurchaseHistoryList;
import com.altavio.kaclientsixplus.module.me.bean.ReplyExpertResult;
import com.altavio.kaclientsixplus.module.me.bean.UploadUserPic;
import com.altavio.kaclientsixplus.module.me.bean.UserInfo;
import com.altavio.kaclientsixplus.module.order.bean.CouponPopupResult;
import com.altavio.kaclientsixplus.module.order.bean.OrderDetails;
import com.altavio.kaclientsixplus.module.order.bean.OrderWechatParameter;
import com.altavio.kaclientsixplus.module.order.bean.ShopOrder;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 接口
 */

public interface Api {
    /**
     * 登录获取用户信息
     */
    @FormUrlEncoded
    @POST("logintoios/toLoginUserAnd.action")
    Observable<LoginResult> loginAction(@Field("uphone") String phone,
                                        @Field("upass") String pass,
                                        @Field("per_id") int perId);

    /**
     * 获取用户信息
     */
    @GET("personalCenterForAndroid/showUserInfo.action")
    Observable<UserInfo> getUserInfo(@Query("appName") String appName,
                                     @Query("shopId") int shopId,
                                     @Query("userid") int userid,
                                     @Query("token") String token);

    /**
     * 获取常用地址
     */
    @GET("logintoios/givePersonnelDetailAction.action")
    Observable<ShopDetails> getDefaultAddress(@Query("userid") int userid,
                                              @Query("shopid") int shopid);

    /**
     * 设置默认地址
     */
    @GET("personalCenterForAndroid/putUpDefaultAddress.action")
    Observable<DefaultAddress> setDefaultAddress(@Query("appName") String appName,
                                                 @Query("addressId") int addressId,
                                                 @Query("userid") int userid,
                                                 @Query("token") String token);

    /**
     * 删除地址
     */
    @GET("personalCenterForAndroid/delAddress.action")
    Observable<EditAddressResult> deleteAdress(@Query("appName") String appName,
                                               @Query("addressId") int addressId,
                                               @Query("userid") int userid,
                                               @Query("token") String token);

    /**
     * 修改地址
     */
    @GET("personalCenterForAndroid/editAddress.action")
    Observable<EditAddressResult> editAdress(@Query("appName") String appName,
                                             @Query("addressId") int id,
                                             @Query("addressDetail") String addressDetail,
                                             @Query("localArea") String localArea,
                                             @Query("telephone") String telephone,
                                             @Query("consignee") String consignee,
                                             @Query("userid") int userid,
                                             @Query("token") String token);

    /**
     * 添加地址
     */
    @GET("personalCenterForAndroid/addAddress.action")
    Observable<EditAddressResult> addNewAddress(@Query("appName") String appName,
                                                @Query("shopId") int shopId,
                                                @Query("addressDetail") String addressDetail,
                                                @Query("localArea") String localArea,
                                                @Query("telephone") String telephone,
                                                @Query("consignee") String consignee,
                                                @Query("userid") int userid,
                                                @Query("token") String token);

    /**
     * 获取头部banner
     */
    @GET("managetoios/giveAdvListAction.action")
    Observable<BannerList> getBannerList(@Query("shopid") int shopid);

    /**
     * 获取超值美妆列表
     */
    @GET("managetoios/giveItemAdminManagerAction.action")
    Observable<BeautyList> getBeautyList(@Query("currentPage") int currentPage,
                                         @Query("message") String message,
                                         @Query("shopid") int shopid,
                                         @Query("productname") String productname);

    /**
     * 获取检查项目列表
     */
    @GET("managetoios/giveItemShopManagerAction.action")
    Observable<CheckItemList> getCheckItemList(@Query("shopid") int shopid,
                                               @Query("message") String message,
                                               @Query("currentPage") int currentPage);

    /**
     * 获取项目相关优惠券列表
     */
    @GET("personalCenterForAndroid/choseCoupon.action")
    Observable<CouponListBean> getCouponList(@Query("appName") String appName,
                                             @Query("projectId") String projectId,
                                             @Query("projectMoney") String projectMoney,
                                             @Query("perId") int perId,
                                             @Query("userid") int userid,
                                             @Query("token") String token);

    /**
     * 获取注册验证码
     */
    @GET("logintoios/toCodeAction.action")
    Observable<RegisterVerificationCode> getRegisterVerification(@Query("uphone") String phone,
                                                                 @Query("per_id") int perId);

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("logintoios/toRegUser.action")
    Observable<RegisterResult> registerAction(@Field("uphone") String uphone,
                                              @Field("upass") String upass,
                                              @Field("per_id") int perId,
                                              @Field("ecode") String code);

    /**
     * 发送重置密码验证码
     */
    @GET("personalCenterForAndroid/sendResetCode.action")
    Observable<ResetVerificationCode> getResetVerification(@Query("uphone") String uphone,
                                                           @Query("per_id") int perId);

    /**
     * 重置密码
     */
    @FormUrlEncoded
    @POST("personalCenterForAndroid/resetPassword.action")
    Observable<ResetResult> resetAction(@Field("uphone") String uphone,
                                        @Field("upass") String upass,
                                        @Field("per_id") int perId,
                                        @Field("ecode") String code);

    /**
     * 获取商品详情
     */
    @GET("managetoios/giveMessDetailItemAction.action")
    Observable<SkuDetails> getSkuDetail(@Query("id") String itemId);

    /**
     * 获取门店信息
     */
    @GET("logintoios/givePersonnelDetailAction.action")
    Observable<ShopInfo> getShopInfo(@Query("shopid") int shopId,
                                     @Query("userid") int userid);

    /**
     * 获取门店列表
     */
    @GET("webappshop/givePersonnelListISOAction.action")
    Observable<ShopList> getShopList(@Query("boss_id") int bossId);

    /**
     * 获取项目分类
     */
    @GET("managetoios/giveWebToAppTypeList.action")
    Observable<ItemsFragmentBean> getItemsList();

    /**
     * 获取分类下的项目
     */
    @GET("managetoios/giveItemShopManagerAction.action")
    Observable<ItemsTypeBean> getItemsTypeList(@Query("shopid") int shopid,
                                               @Query("message") String message,
                                               @Query("webtoapptype") int webMessType,
                                               @Query("currentPage") int currentPage);

    /**
     * 通过keyword获取项目
     */
    @GET("managetoios/giveItemShopManagerAction.action")
    Observable<ItemsTypeBean> getItemsSearchByKeywordOrTag(@Query("shopid") int shopid,
                                                           @Query("message") String message,
                                                           @Query("webtoapptype") int webMessType,
                                                           @Query("productname") String productName,
                                                           @Query("search_type") int searchType,
                                                           @Query("currentPage") int currentPage);

    /**
     * 获取热门搜索list
     */
    @GET("managetoios/giveHotSearchList.action")
    Observable<ItemsHotSearchBean> getItemsHotSearch(@Query("shopid") int shopid,
                                                     @Query("search_type") int searchType);

    /**
     * 通过keyword, tag(包括热门标签)获取项目
     */
    @GET("managetoios/giveItemShopManagerAction.action")
    Observable<ItemsTypeBean> searchByKeywordOrTag(@Query("shopid") int shopid,
                                                   @Query("message") String message,
                                                   @Query("webtoapptype") int webtoapptype,
                                                   @Query("productname") String productname,
                                                   @Query("search_type") int search_type,
                                                   @Query("currentPage") int currentPage);

    /**
     * 获取美容师list
     */
    @GET("managetoios/giveCEmployeeListAnd.action")
    Observable<MasterList> getMasterList(@Query("shopid") int shopid,
                                         @Query("currentPage") int currentPage,
                                         @Query("userid") int userid,
                                         @Query("token") String token);

    /**
     * 为美容师点赞
     */
    @GET("mustlogin/addThumbupActionAnd.action")
    Observable<ThumbUpResult> thumbUp4Master(@Query("cempid") int cempid,
                                             @Query("userid") int userid,
                                             @Query("token") String token);

    /**
     * 获取shopping热门搜索资源
     */
    @GET("managetoios/giveHotSearchList.action")
    Observable<HotSearchResult> getHotSearchTag(@Query("shopid") int shopid,
                                                @Query("search_type") int searchType);

    /**
     * 获取shopping 普通项目list
     */
    @GET("managetoios/giveItemShopManagerAction.action")
    Observable<ItemList> getItemList(@Query("shopid") int shopid,
                                     @Query("webmesstype") int webmesstype,
                                     @Query("currentPage") int currentPage);

    /**
     * 获取商品详情
     */
    @GET("managetoios/toWebToAppMessageDetailAction.action")
    Observable<ProductDetails> getProductDetail(@Query("id") String prdId,
                                                @Query("userid") int userid);

    /**
     * 获取商品品牌筛选
     */
    @GET("managetoios/giveShopBrandList.action")
    Observable<ProductTab> getProductTab(@Query("per_id") int per_id);

    /**
     * 获取新体验list
     */
    @GET("managetoios/giveItemShopManagerAction.action")
    Observable<ExperienceList> getNewExperience(@Query("shopid") int shopid,
                                                @Query("webmesstype") int webmesstype,
                                                @Query("currentPage") int currentPage);

    /**
     * 获取商品或项目的优惠券列表
     */
    @GET("personalCenterForAndroid/choseCoupon.action")
    Observable<CouponResult> getGoodsCoupon(@Query("projectId") String projectId,
                                            @Query("projectMoney") int projectMoney,
                                            @Query("perId") int perId);

    /**
     * 获取基于品牌的推荐list
     */
    @GET("managetoios/giveItemShopManagerAction.action")
    Observable<RecommendList> getRecommendList(@Query("shopid") int shopid,
                                               @Query("webmesstype") int webmesstype,
                                               @Query("brandid") String brandid,
                                               @Query("shop_last_id") int shop_last_id,
                                               @Query("currentPage") int currentPage);

    /**
     * 购买项目或商品或套餐或体验时生成订单
     */
    @GET("mustlogin/toOrderDetailActionAnd.action")
    Observable<SubmitOrderResult> generateProductOrder(@Query("shopid") int shopid,
                                                       @Query("address") String address,
                                                       @Query("id") String id,
                                                       @Query("order_type") int orderType,
                                                       @Query("service_type") int serviceType,
                                                       @Query("num") int num,
                                                       @Query("uname") String uname,
                                                       @Query("uphone") String uphone,
                                                       @Query("cempid") String cempid,
                                                       @Query("count") int count,
                                                       @Query("couponId") int couponId,
                                                       @Query("userid") int userid,
                                                       @Query("token") String token);

    /**
     * 获取优惠券
     */
    @GET("personalCenterForAndroid/receiveCoupon.action")
    Observable<AcquireCouponResult> emitCouponRequest(@Query("appName") String appName,
                                                      @Query("couponId") String couponId,
                                                      @Query("userid") int userid,
                                                      @Query("token") String token);

    /**
     * 获取用户的收藏列表
     */
    @GET("personalCenterForAndroid/showCollectList.action")
    Observable<CollectionList> getMyCollection(@Query("appName") String appName,
                                               @Query("currentPage") int currentPage,
                                               @Query("collectType") int collectType,
                                               @Query("userid") int userid,
                                               @Query("token") String token);

    /**
     * 获取消息列表
     */
    @GET("personalCenterForAndroid/showMessageList.action")
    Observable<MessageList> getMyMessage(@Query("appName") String appName,
                                         @Query("currentPage") int currentPage,
                                         @Query("userid") int userid,
                                         @Query("token") String token);

    /**
     * 设置商品收藏状态
     */
    @GET("personalCenterForAndroid/collectProject.action")
    Observable<SetCollectionResult> setGoodCollection(@Query("appName") String appName,
                                                      @Query("detailId") String detailId,
                                                      @Query("collectState") int collectState,
                                                      @Query("userid") int userid,
                                                      @Query("token") String token);

    /**
     * 获取购买明细
     */
    @POST("mustlogin/giveCusCardListAnd.action")
    Observable<PurchaseDetails> getPurchaseDetails(@Query("shopid") int shopid,
                                                   @Query("message") String message,
                                                   @Query("userid") int userid,
                                                   @Query("token") String token);

    /**
     * 上传头像
     */
    @Multipart
    @POST("personalCenterForAndroid/editUserInfo.action")
    Observable<UploadUserPic> uploadUserPic(@PartMap Map<String, RequestBody> params);

    /**
     * 获取用户设置的我的专家
     */
    @GET("personalCenterForAndroid/showExperstList.action")
    Observable<ExpertService> getExpertService(@Query("appName") String appName,
                                               @Query("currentPage") int currentPage,
                                               @Query("shopId") int shopId,
                                               @Query("userid") int userid,
                                               @Query("token") String token);

    /**
     * 获取专家详情
     */
    @GET("personalCenterForAndroid/showExpertDetail.action")
    Observable<ExpertDetail> getExpertDetail(@Query("appName") String appName,
                                             @Query("askExpertId") int askExpertId,
                                             @Query("userid") int userid,
                                             @Query("token") String token);

    /**
     * 修改昵称
     */
    @GET("personalCenterForAndroid/editUserInfo.action")
    Observable<ModifyResult> modifyNickname(@Query("appName") String appName,
                                            @Query("neckName") String neckName,
                                            @Query("userid") int userid,
                                            @Query("token") String token);

    /**
     * 修改密码
     */
    @FormUrlEncoded
    @POST("personalCenterForAndroid/editUserInfo.action")
    Observable<ModifyResult> changePassword(@Field("appName") String appName,
                                            @Field("oldPassword") String oldPassword,
                                            @Field("newPassword") String newPassword,
                                            @Field("confirmPassword") String confirmPassword,
                                            @Field("userid") int userid,
                                            @Field("token") String token);

    /**
     * 获取地址列表
     */
    @GET("personalCenterForAndroid/showAddressList.action")
    Observable<AddressList> getAddressList(@Query("appName") String appName,
                                           @Query("shopId") int shopId,
                                           @Query("currentPage") int currentPage,
                                           @Query("userid") int userid,
                                           @Query("token") String token);

    /**
     * 获取优惠券列表
     */
    @GET("personalCenterForAndroid/userCoupon.action")
    Observable<CouponResult> getUserCoupon(@Query("appName") String appName,
                                           @Query("perId") int perId,
                                           @Query("userid") int userid,
                                           @Query("token") String token);

    /**
     * 获取代理优惠券列表
     */
    @GET("personalCenterForAndroid/couponCenterList.action")
    Observable<CouponCenterResult> getAgentCoupon(@Query("appName") String appName,
                                                  @Query("perId") int perId,
                                                  @Query("currentPage") int currentPage,
                                                  @Query("userid") int userid,
                                                  @Query("token") String token);

    /**
     * 获取消息详情
     */
    @GET("personalCenterForAndroid/showMessageDetail.action")
    Observable<MessageDetail> getMessageDetail(@Query("appName") String appName,
                                               @Query("msgId") int msgId,
                                               @Query("userid") int userid,
                                               @Query("token") String token);

    /**
     * 回复专家
     */
    @GET("personalCenterForAndroid/addComment.action")
    Observable<ReplyExpertResult> replyToExpert(@Query("appName") String appName,
                                                @Query("askExpertId") int askExpertId,
                                                @Query("replyComment") String replyComment,
                                                @Query("userid") int userid,
                                                @Query("token") String token);

    /**
     * 咨询专家无图
     */
    @POST("personalCenterForAndroid/askExpertQuestion.action")
    Observable<ExpertDetail> askExpertWithoutImage(@Query("appName") String appName,
                                                   @Query("shopId") int shopId,
                                                   @Query("askTitle") String askTitle,
                                                   @Query("askContent") String askContent,
                                                   @Query("userid") int userid,
                                                   @Query("token") String token);

    /**
     * 咨询专家有图
     */
    @Multipart
    @POST("personalCenterForAndroid/askExpertQuestion.action")
    Observable<ExpertDetail> askExpertWithImage(@Query("appName") String appName,
                                                   @Query("shopId") int shopId,
                                                   @Query("askTitle") String askTitle,
                                                   @Query("askContent") String askContent,
                                                   @Query("userid") int userid,
                                                   @Query("token") String token,
                                                   @Part("imageFile") String imageFile,
                                                   @PartMap Map<String, RequestBody> params);

    /**
     * 发送意见
     */
    @GET("personalCenterForAndroid/sendFeedback.action")
    Observable<EditAddressResult> sendFeedback(@Query("appName") String appName,
                                               @Query("shopId") int shopId,
                                               @Query("feedbackContent") String feedbackContent,
                                               @Query("feedbackTel") String feedbackTel,
                                               @Query("userid") int userid,
                                               @Query("token") String token);

    /**
     * 获取微信支付参数
     */
    @GET("webappuser/giveOrderDetailAction.action")
    Observable<OrderWechatParameter> getWechatPayParameter(
            @Query("orderno") String orderno);

    /**
     * 生成数量套餐订单
     */
    @GET("mustlogin/toOrderDetailActionAnd.action")
    Observable<SubmitOrderResult> generateComboOrder(@Query("shopid") int shopid,
                                                     @Query("address") String address,
                                                     @Query("id") String id,
                                                     @Query("order_type") int orderType,
                                                     @Query("service_type") int serviceType,
                                                     @Query("num") int num,
                                                     @Query("uname") String uname,
                                                     @Query("uphone") String uphone,
                                                     @Query("yuyue_time") String yuyue_time,
                                                     @Query("cempid") String cempid,
                                                     @Query("count") int count,
                                                     @Query("couponId") int couponId,
                                                     @Query("userid") int userid,
                                                     @Query("token") String token);

    /**
     * 生成sku订单
     */
    @GET("mustlogin/toOrderDetailActionAnd.action")
    Observable<SubmitOrderResult> generateSkuOrder(@Query("shopid") int shopid,
                                                   @Query("address") String address,
                                                   @Query("id") String id,
                                                   @Query("order_type") int orderType,
                                                   @Query("service_type") int serviceType,
                                                   @Query("num") int num,
                                                   @Query("uname") String uname,
                                                   @Query("uphone") String uphone,
                                                   @Query("yuyue_time") String yuyue_time,
                                                   @Query("cempid") String cempid,
                                                   @Query("count") int count,
                                                   @Query("couponId") int couponId,
                                                   @Query("efficacy") String efficacy,
                                                   @Query("consumables") String consumables,
                                                   @Query("userid") int userid,
                                                   @Query("token") String token);

    /**
     * 获取支付消费明细
     */
    @POST("mustlogin/giveConsumeListAnd.action")
    Observable<ExpendHistoryList> getExpendHistory(@Query("shopid") int shopid,
                                                   @Query("userid") int userid,
                                                   @Query("token") String token);

    /**
     * 获取购买历史明细
     */
    @POST("mustlogin/giveCusCardListAnd.action")
    Observable<PurchaseHistoryList> getPurchaseHistory(@Query("shopid") int shopid,
                                                       @Query("message") String message,
                                                       @Query("userid") int userid,
                                                       @Query("token") String token);

    /**
     * 获取订单列表
     */
    @GET("shopOrderForAndroid/showShopOrderList.action")
    Observable<ShopOrder> getShopOrderList(@Query("appName") String appName,
                                           @Query("shopid") int shopid,
                                           @Query("currentPage") int currentPage,
                                           @Query("order_type") int orderType,
                                           @Query("orderstate") int orderstate,
                                           @Query("userid") int userid,
                                           @Query("token") String token);

    /**
     * 获取订单详情
     */
    @GET("shopOrderForAndroid/showShopOrderDetail.action")
    Observable<OrderDetails> getOrderDetails(@Query("appName") String appName,
                                             @Query("orderNo") String orderNo,
                                             @Query("userid") int userid,
                                             @Query("token") String token);

    /**
     * 支付成功后获取优惠券列表
     */
    @GET("personalCenterForAndroid/payOrderGetCoupon.action")
    Observable<CouponPopupResult> getPayCoupon(@Query("appName") String appName,
                                             @Query("orderNo") String orderNo,
                                             @Query("userid") int userid,
                                             @Query("token") String token);
}
