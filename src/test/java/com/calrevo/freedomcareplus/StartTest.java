package com.calrevo.freedomcareplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.calrevo.freedomcareplus.Activities.LoginActivity;
import com.calrevo.freedomcareplus.Applications.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher intent of the manifest opens the login screen under the app's own Application class. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherIntentOpensLoginScreen() {
        Context context = ApplicationProvider.getApplicationContext();
        assertTrue(context instanceof MyApplication);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        EditText code = activity.findViewById(R.id.edtCaregiverCode);
        EditText password = activity.findViewById(R.id.edtPassword);
        Button login = activity.findViewById(R.id.btnLogin);
        assertEquals(View.VISIBLE, code.getVisibility());
        assertEquals(View.VISIBLE, password.getVisibility());
        assertEquals(View.VISIBLE, login.getVisibility());
        assertTrue(login.getText().length() > 0);
    }
}
