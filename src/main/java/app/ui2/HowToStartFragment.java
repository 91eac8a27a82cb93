/*
 * Shows the how-to-start instructions as a full-screen dialog without a title. The text is a
 * string resource containing HTML markup, and the close button is wired to a ReloadClickListener
 * holding this fragment.
 */
package app.ui2;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.welvivan.shifttracking.R;

import androidx.fragment.app.DialogFragment;

public class HowToStartFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run in onCreate, before the dialog is created, for the full-screen theme
        // to apply.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_FullscreenDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View rootView =  inflater.inflate(R.layout.fragment_opt_how_to_start, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        view.findViewById(R.id.fullscreen_dialog_close).setOnClickListener(
                new ReloadClickListener(this)
        );

        TextView textView = view.findViewById(R.id.how_to_start);
        // Html.fromHtml turns the resource's markup into styled text. The plain resource string
        // would show the raw tags.
        textView.setText(Html.fromHtml(requireContext().getString(R.string.how_to_start_message)));
    }
}
