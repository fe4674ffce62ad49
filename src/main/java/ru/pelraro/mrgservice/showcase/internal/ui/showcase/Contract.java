/*
 * Splits the showcase screen into a view that shows an adapter, toggles the close button, reports
 * empty or failed loads and closes, and a presenter that takes lifecycle, load, close and snap
 * calls.
 */
package ru.pelraro.mrgservice.showcase.internal.ui.showcase;

import androidx.recyclerview.widget.RecyclerView;

public interface Contract {

    interface View {
        void dismiss();

        void setPresenter(Presenter presenter);

        void showContent(RecyclerView.Adapter<?> adapter);

        void showCloseButton();

        void hideCloseButton();

        void onNoAds();

        void onLoadFailedAds();
    }

    interface Presenter extends ShowcaseSnapHelper.OnSnapListener {
        void onStart();

        void onResume();

        void onStop();

        void onDetach();

        void onClose();

        void loadContent();
    }
}
