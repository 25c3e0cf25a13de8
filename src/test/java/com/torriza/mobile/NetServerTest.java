/*
 * Registers a fresh account, logs it in, then edits its profile once with the session token and
 * once with an altered one, reading every reply through the app's own service classes. The
 * register and login replies are maps whose "errno" is 0 on success and whose "result" holds a
 * list of User; login also carries the "token" that the modify calls need. A final read of the
 * base info shows that only the first edit took effect.
 */
package com.torriza.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torriza.mobile.model.User;
import com.torriza.mobile.model.UserBaseInfo;
import com.torriza.mobile.utils.MD5;
import com.torriza.mobile.utils.json.LoginService;
import com.torriza.mobile.utils.json.ModifyService;
import com.torriza.mobile.utils.json.UserBaseInfoService;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * NetServer against the server stand-in (v/f.vidshare.example mapped by stubs/hosts), read by the app's
 * own parsers: register, login, an op with the session token and with a bad one.
 */
@RunWith(RobolectricTestRunner.class)
public class NetServerTest {

	@Test
	@SuppressWarnings("unchecked")
	public void registerLoginAndTokenChecked() throws Exception {
		String account = TestAccounts.newAccount();
		String md5Password = MD5.getInstance().createMD5(TestAccounts.PASSWORD);
		// Sex is registered as "1" here so that the User from login can be checked against it.
		Map<String, Object> reg = LoginService.register(account, md5Password, "", "Reg", "1");
		assertEquals(0, reg.get("errno"));
		assertEquals("Reg", ((List<User>) reg.get("result")).get(0).nickName);

		Map<String, Object> login = LoginService.login(account, md5Password, "0", "0", "", "", "");
		assertEquals(0, login.get("errno"));
		User user = ((List<User>) login.get("result")).get(0);
		assertEquals("1", user.sex);
		String token = (String) login.get("token");
		assertFalse(token.isEmpty());

		// as SettingsUserInfoActivity sends it: new nickname and sex, portrait "0" (unchanged)
		String portrait = ModifyService.modifyUserBaseInfo(account, "0", "Renamed", "0", token);
		assertEquals(0, (int) ModifyService.getErrNo());
		assertEquals(user.portraitUrl, portrait);
		// With "x" appended the token is refused: the call returns "" instead of a portrait URL,
		// and ModifyService.getErrNo(), read right after the call, gives -31.
		assertEquals("", ModifyService.modifyUserBaseInfo(account, "1", "Hijacked", "0", token + "x"));
		assertEquals(-31, (int) ModifyService.getErrNo());

		// Nickname "Renamed" and sex "0" come from the accepted edit; the refused one would have
		// set "Hijacked" and "1".
		UserBaseInfo info = (UserBaseInfo) UserBaseInfoService.getUserBaseInfo(account).get("result");
		assertEquals("Renamed", info.nick_name);
		assertEquals("0", info.sex);
	}
}
