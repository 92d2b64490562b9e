/*
 * Registers a new account from the login screen, then proves the account works by logging out and
 * logging back in with the same phone and password. The token issued at registration must differ
 * from the fixed seek-token-1 that other tests use. The second login must return that same token,
 * which ties both requests to one account.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.RegisterActivity;
import com.app.lorrera.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Register with phone, SMS code and password; the new account then logs in with that password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTest {

    @Test
    public void registeredPhoneLogsInWithItsPassword() {
        // Called only to start the application before any screen opens.
        app();
        LoginActivity login = LoginTest.login();
        // Registering is offered beside the password login, which the user switches to first.
        click(login, R.id.tv_loginType);
        click(login, R.id.tv_register);
        RegisterActivity register = (RegisterActivity) follow(nextScreen());
        type(register, R.id.et_phoneNumber, "13800000077");
        // The code button is pressed before the code is typed, in the order a user follows.
        click(register, R.id.tv_getVerificationCode);
        type(register, R.id.et_verificationCode, "123456");
        type(register, R.id.et_password, "abc12345");
        click(register, R.id.btn_register);

        Intent next = nextScreen();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(register.isFinishing());
        String token = UserPrefs.getToken();
        assertTrue(token.startsWith("seek-token-"));
        assertNotEquals("seek-token-1", token);
        assertEquals("13800000077", UserPrefs.getUsername());

        // Clearing the token logs the user out, so the next login has to obtain the token again by
        // using the password.
        UserPrefs.setToken("");
        LoginActivity again = LoginTest.login();
        type(again, R.id.et_username, "13800000077");
        type(again, R.id.et_password, "abc12345");
        click(again, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals(token, UserPrefs.getToken());
    }
}
