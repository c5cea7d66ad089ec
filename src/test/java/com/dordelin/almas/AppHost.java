package com.dordelin.almas;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.almas.activities.LoginActivity;
import com.dordelin.almas.activities.MainActivity;
import com.dordelin.almas.activities.WelcomeActivity;

import org.junit.Test;

/**
 * Runs the app in its host, Robolectric, against the stand-in backend: the welcome screen, login
 * with a phone number (-Dphone=…), and what the main screen then shows.
 * Run with: mvn test -Dtest=AppHost
 */
public class AppHost extends AppTest {

    @Test
    public void run() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        welcome.findViewById(R.id.btnLogin).performClick();

        LoginActivity login = start(nextStarted(), LoginActivity.class);
        ((EditText) login.findViewById(R.id.edtPhone)).setText(System.getProperty("phone", "09121234567"));
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(login::isFinishing);

        MainActivity main = start(nextStarted(), MainActivity.class);
        RecyclerView rvGroup = main.findViewById(R.id.rvGroup);
        RecyclerView rvCategory = main.findViewById(R.id.rvCategory);
        waitFor(() -> rvCategory.getChildCount() > 0);
        System.out.println("Groups: " + rows(rvGroup));
        System.out.println("Categories: " + rows(rvCategory));
    }
}
