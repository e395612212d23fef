/*
 * Exposes a single entry point for an app to reach account features: login, fetching account data
 * and tokens, password checks, and listener registration. The first getInstance call builds the
 * one shared manager, and its constructor initializes the helper libraries before anything else
 * runs. Each public method then hands the work to one of three kinds of collaborator. Plain
 * getters read from the AccountBase singleton on every call. Asynchronous requests either get a
 * presenter from PresenterFactory or run through CommandExecutor, while remote calls and listener
 * registration go to managers from AidlManagerFactory. Results of asynchronous calls arrive
 * through the listener passed in, not through a return value.
 */
package com.evmerel.account.base;

import android.app.Activity;
import android.content.Context;

import com.evmerel.account.base.abspresenter.AbsAccountInfoResultPresenter;
import com.evmerel.account.base.abspresenter.AbsGetAccountPhotoPresenter;
import com.evmerel.account.base.abspresenter.AbsRetrievedInfoPresenter;
import com.evmerel.account.base.abspresenter.AbsSysAppOpenTokenPresenter;
import com.evmerel.account.base.abspresenter.AbsVerifyPasswordPresenter;
import com.evmerel.account.base.command.AbsCommand;
import com.evmerel.account.base.command.CommandExecutor;
import com.evmerel.account.base.listener.AccountInfoInterface;
import com.evmerel.account.base.manager.GetOpenidVivoTokenAidlManager;
import com.evmerel.account.base.presenter.AccountBindPhonePresenter;
import com.evmerel.account.base.presenter.AccountFindPwdPresenter;
import com.evmerel.account.base.presenter.AccountManagerLoginPresenter;
import com.evmerel.account.base.presenter.ToVivoAccountPresenter;
import com.evmerel.account.base.utils.BaseLib;
import com.evmerel.account.base.utils.DomainHelper;
import com.evmerel.account.base.utils.SecurityWrap;
import com.evmerel.account.base.utils.Utils;
import com.vivo.utils.DeviceInfo;
import com.vivo.utils.AccountLog;

public class BBKAccountManager implements AccountInfoInterface {
    private static final String TAG = "BBKAccountManager";
    /**
     * Marked volatile so the double-checked locking in getInstance publishes a fully constructed
     * object to other threads. Without it, a thread could see a non-null reference before the
     * constructor's initialization steps have finished.
     */
    private static volatile BBKAccountManager instance = null;

    private Context mContext;

    /**
     * The constructor runs once per process, because only getInstance calls it and only while
     * instance is still null. So the three init calls below happen exactly once, and the
     * application context is kept rather than the caller's context. This keeps an Activity from
     * being retained by a process-wide singleton. A null context fails right away with a
     * NullPointerException on getApplicationContext.
     */
    private BBKAccountManager(Context context) {
        mContext = context.getApplicationContext();
        BaseLib.init(mContext);
        DeviceInfo.init(mContext);
        DomainHelper.getInstance().init(mContext);
        AccountLog.logInfo(TAG, "BBKAccountSDK Version: 2.0.1.8\t BBKAccountAPK version: "
                + Utils.getAccountVersion());
    }

    /**
     * 初始化SDK
     *
     * @param context
     * @return
     */
    public static BBKAccountManager getInstance(Context context) {
        // The first null check skips the lock once the instance exists. The second check, inside
        // the lock, stops two threads that both passed the first check from each building a
        // manager. Only the context from the first successful call is used, and contexts passed in
        // later calls are ignored.
        if (null == instance) {
            synchronized (BBKAccountManager.class) {
                if (null == instance) {
                    instance = new BBKAccountManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 开关Security SDK
     *
     * @param enable
     */
    public static void setSecuritySDKEnable(boolean enable) {
        // This method is static and needs no instance. It only forwards the flag to SecurityWrap,
        // so it can be called before or after getInstance.
        SecurityWrap.setEnable(enable);
    }

    /**
     * 检测是否绑定手机号，供intent调用
     *
     * @param hasVivoAccount 是否已登录vivo帐号, 未登录vivo帐号或未绑定手机号传值false, 绑定手机号成功传值true
     * @param nextPath       绑定手机号成功跳入下一个页面的ClassPath,目前只在设置wifi密码使用
     * @param activity
     */
    public void accountBindPhone(int hasVivoAccount, CharSequence nextPath, Activity activity) {
        // Pass an int here, not a boolean, as the presenter expects. Following the doc above,
        // false maps to not logged in or not bound, and true maps to bound.
        AccountBindPhonePresenter.accountBindPhone(hasVivoAccount, nextPath, activity);
    }

    /**
     * 检查是否可以找回账户密码，供intent调用
     *
     * @param type            如果是传0，则是正常的帐号密码找回流程，如果是传1，如果帐号存在，则不是到登录界面，通过后携带帐号名称、密 码去登陆
     * @param isSupportBiolog 锁定时间内是否支持生物识别，true支持
     * @param activity
     */
    public void accountFindPwd(int type, boolean isSupportBiolog, Activity activity) {
        AccountFindPwdPresenter.accountFindPwd(type, isSupportBiolog, activity);
    }

    /**
     * 携带帐号名和密码登录
     *
     * @param userName   帐号名
     * @param userPwd    帐号密码
     * @param loginTitle 标题
     * @param mActivity
     */
    public void accountLogin(String userName, String userPwd, String loginTitle, Activity mActivity) {
        // Runs the login directly on AccountBase, with the given name and password. Unlike the
        // presenter-based calls, it returns nothing to the caller.
        AccountBase.getInstance().login(userName, userPwd, loginTitle, mActivity);
    }

    /**
     * 通过aidl登录，从activity打开帐号登录页面
     *
     * @param openid     回调接口中的openid(OnAccountInfoRemouteResultListener)，或者是从SDK中获取的openid(getOpenid)
     * @param sk         回调接口中的sk(OnAccountInfoRemouteResultListener)
     * @param packageName  来源应用的包名，也就是用来获取opentoken时调用getOpenToken方法中的packageName
     * @param activity   回调的activity，登录成功回调的activity
     */
    public void accountLoginForExternalApp(String openid, String sk, String packageName, Activity activity) {
        // The openid and sk usually come from an earlier remote-result callback or from getOpenid.
        // packageName should match the one used when the open token was requested.
        AidlManagerFactory.getAccountChangeAidlManager().accountLoginForExternalApp(openid, sk, packageName, activity);
    }

    /**
     * 注册监听本地SDK，获取SDK中注册的监听的accountData列表<br>
     * 场景：某个场景因为修改帐号数据导致数据变化， 相关应用UI没刷新，可以通过带该function调用修改帐号数据的function，达到和帐号体同步状态
     *
     * @param listener
     */
    @Deprecated
    public void getAccountData(OnAccountDataListener listener) {
        // Fills the given listener through GetOpenidVivoTokenAidlManager. Release it with
        // unRegisterOnAccountDataListener, which removes the listeners held by that manager.
        GetOpenidVivoTokenAidlManager.getInstance().getAccountData(listener);
    }

    /**
     * 获取帐号信息ByAIDL(非oversea)
     *
     * @param isForce     是否能弹出页面。如果只是显示登录框,非强制模式时可能不会弹出登录框.但会跳转到子界面，对应界面回来后账户信息的判断
     * @param activity    非强制模式时可为null
     */
    public void getAccountInfoForExternalApp(boolean isForce, Activity activity) {
        AidlManagerFactory.getAccountInfoAidlManager().getAccountInfoForExternalApp(isForce, activity);
    }

    /**
     * 获取帐号信息。扩展方法，增加包名packageName的传递
     *
     * @param isForce
     * @param packageName
     * @param activity
     */
    public void getAccountInfoForExternalApp(boolean isForce, String packageName, Activity activity) {
        // This overload differs from the one above only by forwarding packageName to the same
        // account-info manager.
        AidlManagerFactory.getAccountInfoAidlManager().getAccountInfoForExternalApp(isForce, packageName, activity);
    }

    /**
     * 获取帐号opentoken，过滤oversea相关的帐号数据
     * @param isForce 是否为强制配置，该参数目前只是作为预留参数，暂不起作用。
     * @param activity 弹出账户页面
     * @param packageName 包名
     * @param listener
     */
    public AbsSysAppOpenTokenPresenter getAccountInfoForOpentoken(boolean isForce, Activity activity, String packageName,
                                                                  OnOpentokenResultListener listener) {

        // A new presenter is fetched from the factory, started, and returned. The caller therefore
        // holds the same object that is running the request, and the result still arrives through
        // the listener. The parameter order differs from the presenter call, so activity and
        // packageName are swapped back into place here.
        AbsSysAppOpenTokenPresenter absSysAppOpenTokenPresenter =
                PresenterFactory.getSysAppOpenTokenPresenter();
        absSysAppOpenTokenPresenter.getOpenToken(isForce, activity, packageName, listener);
        return absSysAppOpenTokenPresenter;
    }

    /**
     * 获取帐号信息
     *
     * @param isForce  是否只是显示登录框. true:只是显示登录框(一定会弹出登录框),false:显示登录框并进行了相关的信息判断,该方式可能不会弹出账户登录页
     * @param activity 回调的activity，登录成功回调的activity
     * @param listener 回调信息
     * @param args     扩展字段，当前未使用
     */
    public AbsAccountInfoResultPresenter getAccountInfoForResult(boolean isForce, Activity activity,
                                                                 OnAccountInfoResultListener listener,
                                                                 String... args) {

        AbsAccountInfoResultPresenter absAccountInfoResultPresenter =
                PresenterFactory.getAccountInfoPresenter();
        // The varargs args are accepted but never forwarded, so anything passed in them has no
        // effect.
        absAccountInfoResultPresenter.getAccountInfoForResult(isForce, activity, listener);
        return absAccountInfoResultPresenter;
    }

    /**
     * 通过aidl获取帐号信息，完整流程和获取后的处理需要从onAccountInfoRemouteResult回调获取
     *
     * @param isForce  是否为强制显示登录框，true为强制显示登录框，false为非强制
     * @param activity 回调的activity，登录成功回调的activity
     */
    public void getAccountInfoRemote(boolean isForce, Activity activity) {
        // Nothing is returned here. The outcome reaches only the listeners added with
        // registeonAccountInfoRemouteResultListeners, so register one before calling.
        AidlManagerFactory.getAccountInfoAidlManager().getAccountInfoRemote(isForce, activity);
    }

    /**
     * 获取帐号的名字类型,外网是邮箱，国内是手机号
     *
     * @return 邮箱或者手机号
     */
    @Override
    public String getAccountNameType() {
        // Each getter below reads through AccountBase on every call. This class keeps no account
        // fields of its own, so a value always reflects AccountBase's current state.
        return AccountBase.getInstance().getAccountNameType();
    }

    /**
     * 获取帐号头像信息，返回头像Bitmap转换成的bytes数组 并添加登录状态改变监听器
     *
     * @param listener
     */
    public AbsGetAccountPhotoPresenter getAccountPhoto(OnAccountPhotoDataListener listener) {
        AbsGetAccountPhotoPresenter absGetAccountPhotoPresenter =
                PresenterFactory.getAccountPhotoPresenter();
        // As with the other presenter methods, the started presenter is returned, and the photo
        // bytes are delivered to the listener.
        absGetAccountPhotoPresenter.getAccountPhoto(listener);
        return absGetAccountPhotoPresenter;
    }

    /**
     * 获取帐号国籍
     *
     * @return
     */
    @Override
    public String getAccountRegionCode() {
        return AccountBase.getInstance().getAccountRegionCode();
    }

    /**
     * 获取帐号的邮箱地址（含网络校验）
     *
     * @return
     */
    @Override
    public String getEmail() {
        return AccountBase.getInstance().getEmail();
    }

    /**
     * 获取帐号的邮箱地址
     *
     * @param isLocalData true：只在本地查询帐号数据。false：本地查询帐号数据，服务器校验帐号数据.旧方法兼容(如果SDK版本不支持，服务器校验帐号数据)
     * @return
     */
    @Override
    public String getEmail(boolean isLocalData) {
        // Passing isLocalData as false tells AccountBase to also check the value with the server,
        // according to the doc. This one-argument form and getEmail() with no argument both
        // resolve inside AccountBase.
        return AccountBase.getInstance().getEmail(isLocalData);
    }

    /**
     * 获取帐号的opentoken
     *
     * @param isForce  是否只是显示登录框. true:只是显示登录框(一定会弹出登录框),false:显示登录框并进行了相关的信息判断,该方式可能不会弹出账户登录页
     * @param activity
     * @param listener
     * @return
     */
    public AbsCommand getOpenToken(boolean isForce, Activity activity, OnAccountInfoRemouteResultListener listener) {
        // Both open-token variants return the AbsCommand made by CommandExecutor, not a presenter.
        // The oversea variant also takes a packageName.
        return CommandExecutor.getOpenToken(isForce, activity, listener);
    }

    /**
     * 获取帐号的opentoken，过滤oversea相关的帐号数据
     * @param isForce 是否为强制配置，该参数目前只是作为预留参数，暂不起作用。
     * @param listener
     * @param packageName 包名
     */
    public AbsCommand getOpenTokenOversea(boolean isForce, String packageName, Activity activity,
                                          OnAccountInfoRemouteResultListener listener) {
        // Note the order here is packageName first and then activity. This is the reverse of
        // getAccountInfoForOpentoken.
        return CommandExecutor.getOpenTokenOversea(isForce, packageName, activity, listener);
    }

    /**
     * 获取帐号的openId
     *
     * @return
     */
    @Override
    public String getOpenid() {
        return AccountBase.getInstance().getOpenid();
    }

    @Override
    public String getPhonenum() {
        // Delegates without an isLocalData flag. Whether a server check happens is decided inside
        // AccountBase.
        return AccountBase.getInstance().getPhonenum();
    }

    /**
     *
     * @param isLocalData true：只在本地查询帐号数据。false：本地查询帐号数据，服务器校验帐号数据  旧方法兼容(如果版本支持，只在本地查询帐号数据)
     * @return
     */
    @Override
    public String getPhonenum(boolean isLocalData) {
        return AccountBase.getInstance().getPhonenum(isLocalData);
    }

    /**
     * 找回帐号
     *
     * @param listener
     */
    public AbsRetrievedInfoPresenter getRetrievedInfo(OnRetrievedInfoListener listener) {
        AbsRetrievedInfoPresenter absRetrievedInfoPresenter =
                PresenterFactory.getRetrievedInfoPresenter();
        // Starts account retrieval on a fresh presenter, and the result goes to the listener.
        absRetrievedInfoPresenter.retrievedAccount(listener);
        return absRetrievedInfoPresenter;
    }

    /**
     * 获取帐号的sign key
     *
     * @return
     */
    @Override
    public String getSignKey() {
        return AccountBase.getInstance().getSignKey();
    }

    /**
     * 获取帐号的sk
     *
     * @return
     */
    @Override
    public String getSk() {
        return AccountBase.getInstance().getSk();
    }

    /**
     * 获取帐号的token
     *
     * @return
     */
    @Deprecated
    public String getToken() {
        // This method is deprecated and kept as a pass-through to AccountBase.getToken. It is not
        // part of AccountInfoInterface, unlike the overridden getters.
        return AccountBase.getInstance().getToken();
    }

    /**
     * 获取帐号名
     *
     * @return
     */
    @Override
    public String getUserName() {
        return AccountBase.getInstance().getUserName();
    }

    /**
     * 获取帐号名
     *
     * @param isCheckSession true：检查session key，false：不检查
     * @return
     */
    @Override
    public String getUserName(boolean isCheckSession) {
        // With isCheckSession set to true, AccountBase is asked to check the session key before
        // returning the name.
        return AccountBase.getInstance().getUserName(isCheckSession);
    }

    /**
     * 获取帐号的uuid
     *
     * @return
     */
    @Override
    public String getUuid() {
        return AccountBase.getInstance().getUuid();
    }

    /**
     * 获取帐号APK版本
     *
     * @return
     */
    public int getVersion() {
        // Reads the same value that the constructor logs at startup, so this returns the account
        // app's version, not this manager's own.
        return Utils.getAccountVersion();
    }

    /**
     * 获取帐号的vivotoken
     *
     * @return
     */
    @Override
    public String getvivoToken() {
        return AccountBase.getInstance().getvivoToken();
    }

    /**
     * 检测用户是否已经登录授权
     *
     * @return
     */
    @Override
    public boolean isLogin() {
        return AccountBase.getInstance().isLogin();
    }

    /**
     * 注册监听器，监听帐号相关信息的变化
     *
     * @param listener
     */
    public void registBBKAccountsUpdateListener(OnBBKAccountsUpdateListener listener) {
        // The single-argument form defaults checkAutoDeviceId to true. Callers that want no
        // device-id check must use the two-argument overload.
        registBBKAccountsUpdateListener(listener, true);
    }

    /**
     * 注册监听器，监听帐号相关信息的变化
     *
     * @param listener
     * @param checkAutoDeviceId true检查deviceId:避免多卡用户在调用api的情况下切换不同卡而导致的deviceId理论上不一致的问题
     *                          false就不检查了
     */
    public void registBBKAccountsUpdateListener(OnBBKAccountsUpdateListener listener,
                                                boolean checkAutoDeviceId) {
        // Listeners are stored by the AccountManagerLoginPresenter singleton, not by this object.
        // Pair each registration with unRegistBBKAccountsUpdateListener using the same listener.
        AccountManagerLoginPresenter.getInstance().registBBKAccountsUpdateListener(listener,
                checkAutoDeviceId);
    }

    /**
     * 注册监听器，监听帐号更换结果信息的变化
     *
     * @param listener
     */
    public void registeOnAccountsChangeListeners(OnAccountsChangeListener listener) {
        // Each register method below has a matching unregister that goes to the same manager from
        // AidlManagerFactory. Listener objects must therefore be removed through the paired
        // method.
        AidlManagerFactory.getAccountChangeAidlManager().registerOnAccountsChangeListeners(listener);
    }

    /**
     * 注册注册监听器，监听密码校验的结果
     *
     * @param listener
     */
    public void registeOnPasswordInfoVerifyListener(OnPasswordInfoVerifyListener listener) {
        AidlManagerFactory.getVerifyPwdAidlManager().registeOnPasswordInfoVerifyListener(listener);
    }

    /**
     * 注册帐号远程获取监听器，监听帐号获取的数据
     *
     * @param listener
     */
    public void registeonAccountInfoRemouteResultListeners(OnAccountInfoRemouteResultListener listener) {
        AidlManagerFactory.getAccountInfoAidlManager().registeonAccountInfoRemouteResultListeners(listener);
    }

    /**
     * 跳转到vivo帐号页面
     *
     * @param mActivity
     */
    public void toVivoAccount(Activity mActivity) {
        // Forwards the activity to ToVivoAccountPresenter, which opens the account page from it.
        ToVivoAccountPresenter.toVivoAccount(mActivity);
    }

    /**
     * 反注册帐号监听器
     *
     * @param listener
     */
    public void unRegistBBKAccountsUpdateListener(OnBBKAccountsUpdateListener listener) {
        // Removes the listener from the same AccountManagerLoginPresenter singleton that
        // registBBKAccountsUpdateListener added it to.
        AccountManagerLoginPresenter.getInstance().unRegistBBKAccountsUpdateListener(listener);
    }

    /**
     * 解注册监听器，监听帐号更换结果信息的变化
     *
     * @param listener
     */
    public void unRegistOnAccountsChangeListeners(OnAccountsChangeListener listener) {
        AidlManagerFactory.getAccountChangeAidlManager().unRegisterOnAccountsChangeListeners(listener);
    }

    /**
     * 解注册注册监听器，监听密码校验的结果
     *
     * @param listener
     */
    public void unRegistOnPasswordInfoVerifyListener(OnPasswordInfoVerifyListener listener) {
        AidlManagerFactory.getVerifyPwdAidlManager().unRegistOnPasswordInfoVerifyListener(listener);
    }

    /**
     * 移除所有注册的监听器<br>
     * 适用于构造函数进行了初始化AccountSDK，且退出应用程序调用
     */
    @Deprecated
    public void unRegisterOnAccountDataListener() {
        // Unlike the other unregister methods, this one takes no listener. It clears every
        // listener held by GetOpenidVivoTokenAidlManager, including ones added by other callers of
        // getAccountData.
        GetOpenidVivoTokenAidlManager.getInstance().removeListener();
    }

    /**
     * 解注册帐号监听器，监听帐号获取的数据
     *
     * @param listener
     */
    public void unRegistonAccountInfoRemouteResultListeners(OnAccountInfoRemouteResultListener listener) {
        AidlManagerFactory.getAccountInfoAidlManager().unRegistonAccountInfoRemouteResultListeners(listener);
    }

    /**
     * 密码校验功能
     *
     * @param password 密码
     * @param listener 监听器
     */
    public AbsVerifyPasswordPresenter verifyPasswordInfo(String password, OnPasswordInfoVerifyListener listener) {
        AbsVerifyPasswordPresenter absVerifyPasswordPresenter =
                PresenterFactory.getVerifyPasswordPresenter();
        // A null user name checks the password of the logged-in account. The third argument,
        // false, marks an ordinary check rather than the remove-account check.
        absVerifyPasswordPresenter.verifyPassword(null, password, false, listener);
        return absVerifyPasswordPresenter;
    }

    /**
     * 密码校验功能,用于在帐号登录或未登录状态下，校验密码是否正确
     *
     * @param password  密码
     * @param listener  监听器
     * @param mUserName 用户名， null或""时，校验已登录的账号密码。
     */
    public AbsVerifyPasswordPresenter verifyPasswordInfo(String mUserName, String password,
                                                         OnPasswordInfoVerifyListener listener) {
        AbsVerifyPasswordPresenter absVerifyPasswordPresenter =
                PresenterFactory.getVerifyPasswordPresenter();
        // Same as the overload above, but with an explicit user name. According to the doc, null
        // or an empty string falls back to the logged-in account.
        absVerifyPasswordPresenter.verifyPassword(mUserName, password, false, listener);
        return absVerifyPasswordPresenter;
    }

    /**
     * 密码校验功能
     *
     * @param isSupportBiolog 锁定时间内是否支持生物识别，true支持
     * @param password        密码
     * @param activity
     * @param nextPath        下一个页面
     */
    public void verifyPasswordInfo(int isSupportBiolog, String password, Activity activity, CharSequence nextPath) {
        // This overload goes to the verify-password manager instead of a presenter, and returns
        // nothing. It takes the biometric flag as an int.
        AidlManagerFactory.getVerifyPwdAidlManager().verifyPasswordInfo(isSupportBiolog, password, activity, nextPath);
    }

    /**
     * 密码校验功能
     *
     * @param activity
     * @param password                密码
     * @param secretRetryTimes        密码校验次数
     * @param isVerifyWIFIPassword    密码校验的类型，true：第二套系统密码安全校验，false：Wifi密码校验
     * @param nextPath                下一个页面
     * @param secretTitle             密码页面的标题
     * @param secretUnderstandMessage 密码页面的内容
     */
    public void verifyPasswordInfo(Activity activity, String password, int secretRetryTimes,
                                   Boolean isVerifyWIFIPassword, String nextPath, String secretTitle,
                                   String secretUnderstandMessage) {
        // All the page options are forwarded unchanged. isVerifyWIFIPassword is a boxed Boolean,
        // so a null value reaches the manager as is.
        AidlManagerFactory.getVerifyPwdAidlManager().verifyPasswordInfo(activity, password, secretRetryTimes,
                isVerifyWIFIPassword, nextPath, secretTitle, secretUnderstandMessage);
    }

    /**
     * 密码校验功能,判断用户是否为本人操作
     *
     * @param password 密码
     * @param listener 监听器
     */
    public AbsVerifyPasswordPresenter verifyPasswordInfoForRemoveAccount(String password,
                                                                         OnPasswordInfoVerifyListener listener) {
        AbsVerifyPasswordPresenter absVerifyPasswordPresenter =
                PresenterFactory.getVerifyPasswordPresenter();
        // Same call as verifyPasswordInfo(password, listener), except the third argument is true.
        // This flag is the only thing that marks the check as confirming the user before account
        // removal.
        absVerifyPasswordPresenter.verifyPassword(null, password, true, listener);
        return absVerifyPasswordPresenter;
    }
}
