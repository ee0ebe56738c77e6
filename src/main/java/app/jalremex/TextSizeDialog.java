/*
 * Shows a bottom sheet for choosing the browser's text zoom: a seek bar from 0 to 200 percent
 * drives a live preview WebView and a numeric label. Only OK stores the value in the session
 * manager and applies it to every open tab's WebView. The binding is created in onCreateView and
 * used afterwards by onViewCreated and the listeners.
 */
package app.jalremex;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.databinding.DataBindingUtil;

import core.AppSessionManager;
import app.ui.binding.WebZoomBinding;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.views.ExplorerFragment;
import com.lanbetia.webexplorer.web2.MainActivity;

import java.util.List;

public class TextSizeDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Fragment tag that SettingsFragment uses to detect a sheet already on screen.
     */
    public static String TEXT_SIZE_TAG = "text_fragment_size";

    private WebZoomBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_text_size , container, false);
        return binding.getRoot();
    }

    private int getCurrentTextZoom(int textZoom) {
        // The zoom is read from the first open tab's WebView; with no open tab it is the stored one.
        List<ExplorerFragment> fragments = MainActivity.Companion.getFragmentsToRestore();
        if (fragments.isEmpty() || fragments.get(0).getWebView() == null) {
            return textZoom;
        }
        return fragments.get(0).getWebView().getSettings().getTextZoom();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        int textZoom = AppSessionManager.getInstance().getTextZoom(requireContext());

        // Text zoom is a percentage where 100 is normal size, so the seek bar goes up to twice the
        // normal size.
        binding.seekBar.setMax(200);
        binding.seekBar.setProgress(getCurrentTextZoom(textZoom));
        binding.seekBar.setOnSeekBarChangeListener(seekBarListener);

        binding.cancelButton.setOnClickListener(this);
        binding.okButton.setOnClickListener(this);

        binding.sizeText.setText(String.valueOf(textZoom));

        // The preview starts at the stored zoom; moving the bar changes it through the listener
        // below.
        binding.webView.getSettings().setTextZoom(textZoom);

        String lorem  = "Lorem ipsum dolor sit amet, consectetur adipiscing elit.";

        // The sample text is Base64-encoded and loaded with the base64 encoding flag, so no
        // character in it needs escaping as HTML data.
        String content = Base64.encodeToString(lorem.getBytes(), Base64.NO_PADDING);
        binding.webView.loadData(content, "text/html", "base64");
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Every progress change, by the user or by code, updates only the preview and
					// the label; nothing is stored until OK.
					binding.webView.getSettings().setTextZoom(progress);
					binding.sizeText.setText(String.valueOf(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
	};

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ok:
                // OK stores the zoom and applies it to every open tab; cancel only closes the sheet.
                AppSessionManager.getInstance().setTextZoom(
                    requireContext(),binding.seekBar.getProgress());
                // Tabs whose WebView is still null are skipped here.
                for (ExplorerFragment fragment : MainActivity.Companion.getFragmentsToRestore()) {
                    if (fragment.getWebView() != null) {
                        fragment.getWebView().getSettings().setTextZoom(binding.seekBar.getProgress());
                    }
                }
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;

        }

    }
}
