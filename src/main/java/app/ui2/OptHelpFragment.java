/*
 * Shows the help screen as a full-screen dialog without a title. Its close button is wired to a
 * SyncClickListener holding this fragment.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.welvivan.shifttracking.R;

import androidx.fragment.app.DialogFragment;

public class OptHelpFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate so the theme is in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_FullscreenDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View rootView =  inflater.inflate(R.layout.fragment_opt_help, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.fullscreen_dialog_close).setOnClickListener(new SyncClickListener(this));
    }
}
