package com.galvedex.yxgj;

import com.google.gson.JsonObject;
import com.galvedex.yxgj.activity.entity.LoginResult;
import com.galvedex.yxgj.activity.entity.Member;
import com.galvedex.yxgj.activity.entity.PhoneNumberSecure;
import com.galvedex.yxgj.activity.entity.Session;
import com.galvedex.yxgj.activity.entity.UserSecure;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.VitaInterface;

import org.junit.Test;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class BackboneTest extends Harness {

    private final VitaInterface api = RestClientNew.getApi();

    private static UserSecure credentials(String phone, String password) {
        return new UserSecure(phone, password, "device", "android", "ver: 1.0", "15", "maker", "model", "brand");
    }

    @Test
    public void registersWithPinThenLogsInAndReadsTheMemberWithItsSession() throws Exception {
        JsonObject pin = api.getPhonePin(new PhoneNumberSecure("13900000009", "")).execute().body();
        UserSecure user = new UserSecure();
        user.setPhone("13900000009");
        user.setPassword("secret9");
        user.setPin(pin.get("pin").getAsString());
        assertNotNull(api.register(user).execute().body());

        LoginResult login = api.login(credentials("13900000009", "secret9")).execute().body();
        YxgjApp app = YxgjApp.getInstance();
        app.setSessionId(login.getSession_id());
        app.Login(new Session(login.getId(), "13900000009", login.getSession_id(), login.isFirst_login(),
                login.getDevicedisable(), login.getDeviceaudit(), login.getAvatar_url(), login.getVip_grade()));

        Member member = api.getMemberInfo(login.getId()).execute().body();
        assertEquals("13900000009", member.getPhoneNumber());
    }

    @Test
    public void wrongPasswordGivesTheServersMessage() throws Exception {
        Response<LoginResult> response = api.login(credentials("13800000001", "wrong")).execute();
        assertEquals(400, response.code());
        assertEquals("手机号或密码错误", RestClientNew.handleError(400, response.errorBody().string()).getMessage());
    }

    @Test
    public void callWithoutSessionAsksToLogInAgain() throws Exception {
        Response<Member> response = api.getMemberInfo(1L).execute();
        assertEquals(401, response.code());
        assertEquals(YxgjApp.getInstance().getString(R.string.rest_error_code_401),
                RestClientNew.handleError(401, "").getMessage());
    }
}
