/*
 * Supplies the account behaviour registered as the IUserService protocol. It names the login and
 * profile view classes that the profile screen instantiates, loads the avatar, logs out of a
 * third-party platform, switches environment and provides a hint string. Third-party logout goes
 * through an OAuth SDK reached only by reflection, and a dynamic proxy bridges that SDK's callback
 * interface into an RxJava Observable. Device management (MDM) is reported as off.
 */
package com.lenovo.smartedu.core.account;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lenovo.smartedu.accountuizhkt.R;
import com.lenovo.smartedu.annotation.ServiceProtocol;
import com.lenovo.smartedu.common.SmartEduSDK;
import com.lenovo.smartedu.common.iprovider.IUserService;
import com.lenovo.smartedu.common.utils.Logger;
import com.lenovo.smartedu.core.account.model.EnvConfig;
import com.lenovo.smartedu.core.account.utils.EnvConfigUtil;
import com.lenovo.smartedu.core.account.utils.IflytekEduOauthUtil;
import com.lenovo.smartedu.core.account.view.LoginView;
import com.lenovo.smartedu.core.account.view.ProfileView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

@ServiceProtocol(name = "IUserService")
public class UserManager extends BaseUserManager {
    @Override
    public Class getLoginViewClassName() {
        // The returned class needs a public constructor taking a single Context, because
        // UserProfileActivity builds it reflectively.
        return LoginView.class;
    }

    @Override
    public Class getProfileViewClassName() {
        return ProfileView.class;
    }

    @Override
    public void loadAvatarInto(ImageView imageView) {
        // With no avatar URL nothing is loaded, so the ImageView keeps whatever it already shows;
        // Glide is bound to the SDK's context rather than the view's.
        if(!TextUtils.isEmpty(getAvatar())) {
            Glide.with(SmartEduSDK.getInstance().getContext()).load(getAvatar()).into(imageView);
        }
    }

    @Override
    public Observable<Boolean> logout3rdPartyPlatform() {
        IUserService userService = SmartEduSDK.getInstance().navigation(IUserService.class);
        Object eduOauth = IflytekEduOauthUtil.getEduOauth();
        // The custom logout runs only when the user service and OAuth object both exist and the
        // OAuth object reports a non-empty login name; otherwise the base class decides.
        if(userService != null && eduOauth != null && !TextUtils.isEmpty(IflytekEduOauthUtil.getEduOauthLoginName(eduOauth))) {
            Logger.d(TAG,"userService.getUserType:" + userService.getUserType());
            // The lambda runs on each subscription, so nothing reaches the OAuth SDK until
            // something subscribes, and two subscriptions log out twice.
            return Observable.create((ObservableEmitter<Boolean> emitter) -> {
                try {
                    Class<?> iRequestListenerClz = Class.forName("com.iflytek.oauth.IRequestListener");
                    // The proxy implements the SDK's listener interface, loaded by name, so this
                    // module needs no compile-time link to it. onResponse becomes a single true
                    // followed by completion, and onError becomes an error carrying the SDK's
                    // first argument as its message; other calls are ignored.
                    Object iRequestListener = Proxy.newProxyInstance(iRequestListenerClz.getClassLoader(), new Class[]{iRequestListenerClz}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            if("onResponse".equals(method.getName())) {
                                Logger.d(TAG, "logout3rdPartyPlatform onResponse:" + args[0]);
                                emitter.onNext(true);
                                emitter.onComplete();
                            }else if("onError".equals(method.getName())) {
                                Logger.d(TAG, "logout3rdPartyPlatform onError:" + args[0]);
                                emitter.onError(new RuntimeException((String)args[0]));
                            }
                            return null;
                        }
                    });
                    IflytekEduOauthUtil.logout(eduOauth, iRequestListener);
                } catch (Throwable e) {
                    // RxJava's create catches this throw and hands it to the subscriber as
                    // onError, so a missing SDK class surfaces as an error event.
                    throw new RuntimeException(e);
                }
            });
        }
        return super.logout3rdPartyPlatform();
    }

    @Override
    public boolean updateEnvironment() {
        final EnvConfig envConfig = EnvConfigUtil.getEnvConfig();
        // Returns true only when a valid environment configuration was found and applied.
        if(envConfig != null && envConfig.isValid()) {
            EnvConfigUtil.updateEnvUrls(envConfig, false);
            return true;
        }
        return false;
    }

    @Override
    public String getFailToGetRandomCodeHint() {
        return SmartEduSDK.getInstance().getContext().getString(R.string.fail_to_get_random_code);
    }

    @Override
    public boolean useMDM() {
        return false;
    }
}
