/*
 * Runs the app's first launch inside Robolectric against a live web service, with a faked
 * connected Wi-Fi network. Control passes from screen to screen through started intents: open
 * idles the main looper, takes the next recorded intent, checks its target class and builds that
 * activity from it. Each step therefore needs the previous screen to have started the expected
 * one. print writes each screen's title, then its visible text views and spinners in layout order.
 */
package com.callevo.cssmobile9;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app's start, as on a device, in its host Robolectric: LoginActivity opens, sends the new
 * install to Settings, which is pointed at the running web service (-Ddomain=host:port), saved,
 * and LoginActivity opens again. Each screen is printed as it shows.
 * Run: mvn -B test -Dtest=StartApp -Ddomain=127.0.0.1:8080
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start()
    {
        String strDomain = System.getProperty("domain", "127.0.0.1:8080");
        // The standard http.proxyHost and http.proxyPort properties route plain HTTP made through
        // HttpURLConnection to this host and port, whatever host the URL names.
        System.setProperty("http.proxyHost", strDomain.split(":")[0]);
        System.setProperty("http.proxyPort", strDomain.split(":")[1]);
        Context context = RuntimeEnvironment.getApplication();
        // Code that asks ConnectivityManager for the active network sees a connected Wi-Fi network
        // instead of none.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        print(Robolectric.buildActivity(LoginActivity.class).setup().get());
        Activity settings = print(open(Settings.class));
        ((EditText) settings.findViewById(R.id.txtDomainName)).setText(strDomain);
        ((EditText) settings.findViewById(R.id.txtCssFolder)).setText("CSS");
        settings.findViewById(R.id.btnCheckUrl).performClick();
        ((Spinner) settings.findViewById(R.id.ddlProductSeries)).setSelection(2);
        ((EditText) settings.findViewById(R.id.txtQueryResultLimit)).setText("1000");
        print(settings);
        settings.findViewById(R.id.btnSaveSetting).performClick();
        print(open(LoginActivity.class));
    }

    private Activity open(Class<? extends Activity> cls)
    {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails when nothing was started or when the first recorded intent targets another class.
        if (intent == null || !intent.getComponent().getClassName().equals(cls.getName()))
            throw new IllegalStateException("expected " + cls.getSimpleName() + " to open, got " + intent);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private Activity print(Activity activity)
    {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        // android.R.id.content holds only the layout given to setContentView, so window decor is
        // left out.
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        return activity;
    }

    private void print(View view, String strIndent)
    {
        // INVISIBLE and GONE views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
        {
            TextView tvTextView = (TextView) view;
            // EditText and Button are TextViews, so they print here. The hint shows in parentheses
            // only when the text is empty, so an empty field with hint "Domain" prints "EditText
            // (Domain)". Disabled views get " [locked]", and the indent never grows.
            System.out.println(strIndent + view.getClass().getSimpleName() + " " + tvTextView.getText()
                    + (tvTextView.getHint() != null && tvTextView.getText().length() == 0 ? "(" + tvTextView.getHint() + ")" : "")
                    + (view.isEnabled() ? "" : " [locked]"));
        } else if (view instanceof Spinner)
            System.out.println(strIndent + "Spinner " + ((Spinner) view).getSelectedItem() + (view.isEnabled() ? "" : " [locked]"));
        else if (view instanceof ViewGroup)
            for (int intIndex = 0; intIndex < ((ViewGroup) view).getChildCount(); intIndex++)
                print(((ViewGroup) view).getChildAt(intIndex), strIndent);
    }
}
