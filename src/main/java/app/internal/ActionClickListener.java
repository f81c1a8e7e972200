package app.internal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.lanvefen.MobileLoginActivity;
import com.lanvefen.SearchActivity;
import com.lanvefen.TvPlayerActivity;

/**
 * Click actions shared by several screens. With a TvPlayerActivity: 26 a letter key of the search
 * keyboard (appends it and filters the channels), 27 its erase key. With a ProfileFragment: 10
 * refresh content (drops the loaded catalogue and signs in again with the saved account; the home
 * then loads it again). With a
 * SearchActivity: 11 a search result (opens it).
 */
public final class ActionClickListener implements View.OnClickListener {
    private final Object target;
    private final int kind;
    private final Object owner;

    public ActionClickListener(Object target, int kind, Object owner) {
        this.target = target;
        this.kind = kind;
        this.owner = owner;
    }

    public ActionClickListener(SearchActivity activity, SearchActivity.SearchItem item, Context context) {
        this.target = item;
        this.kind = 11;
        this.owner = context;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 10: {
                FragmentActivity a = ((ProfileFragment) owner).requireActivity();
                if (((SharedPreferences) target).getString("USER", "").isEmpty()) {
                    Toast.makeText(a, "Entre com sua conta para atualizar o conteúdo.", Toast.LENGTH_SHORT).show();
                    return;
                }
                AppState.isLoaded = false;
                Intent intent = new Intent(a, MobileLoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                a.startActivity(intent);
                a.finish();
                return;
            }
            case 11:
                new ItemClickHandler(null, (Context) owner, 1).invoke(((SearchActivity.SearchItem) target).getSource());
                return;
            case 26:
            case 27: {
                TvPlayerActivity a = (TvPlayerActivity) owner;
                String query = a.etSearchChannels.getText().toString();
                if (kind == 26) {
                    CharSequence key = ((TextView) target).getText();
                    query += key.length() == 1 ? key.toString() : " ";
                } else if (query.length() > 0) {
                    query = query.substring(0, query.length() - 1);
                }
                a.etSearchChannels.setText(query);
                a.loadChannels("0", query);
                a.resetAutoHideTimer();
                return;
            }
        }
    }
}
