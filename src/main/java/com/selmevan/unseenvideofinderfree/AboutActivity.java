package com.selmevan.unseenvideofinderfree;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.common.core.BaseActivity;
import app.util.IntentHelper;
import app.util.UiMessages;

public final class AboutActivity extends BaseActivity
{
    public final class ActionClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View v)
        {
            if(v == null) return;
            switch(v.getId())
            {
                case R.id.n:
                    IntentHelper.openAppStoreListing(AboutActivity.this);
                    break;

                case R.id.o:
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://sampledev.example/"));
                    // This extra gives the browser the calling app's id, which lets it reuse a
                    // window opened for this app instead of opening a new one each time.
                    intent.putExtra("com.android.browser.application_id", getPackageName());
                    IntentHelper.startActivitySafely(AboutActivity.this, intent);
                    break;

                case R.id.l:
                    Context context = AboutActivity.this;
                    if(context == null) return;
                    String url = "market://search?q=pub:SampleDev";
                    // When openPlayStoreUrl returns false, the user is shown a message instead.
                    if(!IntentHelper.openPlayStoreUrl(context, url))
                        UiMessages.showMessage(context, context.getString(R.string.pa));

                    break;
            }
        }
    }

    public final class NavigationClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View v)
        {
            navigateBack(AboutActivity.this);
        }
    }

    /**
     * The toolbar's navigation button is routed here and passes the click on to the back
     * dispatcher.
     */
    public static void navigateBack(final AboutActivity act)
    {
        act.getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a);
        Toolbar toolbar = findViewById(R.id.a);
        toolbar.setTitle(R.string.k);
        toolbar.setNavigationOnClickListener(new NavigationClickListener());

        ActionClickListener actionListener = new ActionClickListener();
        findViewById(R.id.n).setOnClickListener(actionListener);
        findViewById(R.id.o).setOnClickListener(actionListener);
        findViewById(R.id.l).setOnClickListener(actionListener);

        // app info
        final String pkg = getPackageName();
        PackageInfo pkgInfo = null;
        // Lookup failures are swallowed so the screen still opens; the version then shows as empty
        // after the " v".
        try
        {
            pkgInfo = getPackageManager().getPackageInfo(pkg, 0);
        }
        catch (Exception e){}
        final char[] copyright = {'C','o','p','y','r','i','g','h','t',' ','\u00A9',' ','2','0','1','1','-','2','0','2','1',' ','A','l','e','x',' ','M','o','s','s'};
        String appName = getString(R.string.b);
        String appVersion = (pkgInfo == null) ? "" : pkgInfo.versionName;
        ((TextView)findViewById(R.id.b)).setText(appName + " v" + appVersion);
        ((TextView)findViewById(R.id.p)).setText(new String(copyright,0,31));
    }
}
