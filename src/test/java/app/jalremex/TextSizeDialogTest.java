package app.jalremex;

import static com.lanbetia.webexplorer.activity.HistoryActivityTest.waitUntil;
import static com.lanbetia.webexplorer.activity.HistoryPickersTest.startMainScreen;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;

import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.activity.SettingsActivity;
import com.lanbetia.webexplorer.views.ExplorerFragment;
import com.lanbetia.webexplorer.web2.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.AppSessionManager;

@RunWith(RobolectricTestRunner.class)
public class TextSizeDialogTest {

    @Test
    public void textSizeChosenInSettingsReachesTheOpenTab() throws Exception {
        MainActivity main = startMainScreen(RuntimeEnvironment.getApplication());
        ExplorerFragment tab = (ExplorerFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ExplorerFragment).findFirst().get();
        main.onMenuItemSelected(R.id.setting);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().getFragments().get(0);
        fragment.findPreference("pref_text_size").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextSizeDialog dialog = (TextSizeDialog) settings.getSupportFragmentManager().findFragmentByTag(TextSizeDialog.TEXT_SIZE_TAG);
        ((SeekBar) dialog.getDialog().findViewById(R.id.seekBar)).setProgress(150);
        dialog.getDialog().findViewById(R.id.ok).performClick();

        assertEquals(150, tab.getWebView().getSettings().getTextZoom());
        assertEquals(150, AppSessionManager.getInstance().getTextZoom(settings));
    }
}
