/*
 * Implements the showcase view as a retained fragment. onViewCreated sets up the close button, a
 * horizontal snapping carousel with a placeholder adapter and page indicator, and back handling,
 * then asks the presenter to load. Lifecycle callbacks and user actions go to the presenter, which
 * answers with showContent, close-button toggles or one of two non-cancelable dialogs. The
 * presenter must be set through setPresenter before the view is created, because the snap helper
 * receives it at that point.
 */
package ru.pelraro.mrgservice.showcase.internal.ui.showcase;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import ru.pelraro.mrgservice.showcase.R;
import ru.pelraro.mrgservice.showcase.internal.data.PlaceholderAdapter;
import ru.pelraro.mrgservice.showcase.internal.ui.view.BoundsOffsetDecoration;
import ru.pelraro.mrgservice.showcase.internal.ui.view.HorizontalSpacingDecoration;
import ru.pelraro.mrgservice.showcase.internal.ui.view.MrgsPageIndicatorView;
import ru.pelraro.mrgservice.showcase.internal.utils.UiUtils;

public class ShowcaseFragment extends Fragment implements Contract.View {
    public static final String TAG = ShowcaseFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private MrgsPageIndicatorView indicatorView;
    private ImageButton closeButton;
    private Contract.Presenter presenter;

    public static ShowcaseFragment newInstance() {
        return new ShowcaseFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so its presenter field, across configuration changes; the views
        // are still rebuilt in onViewCreated.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mrgs_fragment_showcase, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recycler_view);
        indicatorView = view.findViewById(R.id.pager_indicator);
        closeButton = view.findViewById(R.id.close_button);

        setupCloseButton();
        setupRecyclerView();
        setupIndicatorView();
        setupOnBackPressed();

        // Loading starts only after every view is set up, because results come back through
        // showContent and the dialogs, which use these views.
        if (presenter != null) {
            presenter.loadContent();
        }
    }

    private void setupCloseButton() {
        VectorDrawableCompat vdc = VectorDrawableCompat.create(getResources(), R.drawable.mrgs_ic_banner_close, null);
        closeButton.setBackground(vdc);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.onClose();
                }
            }
        });
    }

    private void setupRecyclerView() {
        LinearLayoutManager lm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(lm);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);

        // The snap helper gets the presenter held at this moment, so setPresenter has to come
        // before the view is created.
        new ShowcaseSnapHelper(presenter).attachToRecyclerView(recyclerView);
        // A placeholder adapter fills the list until showContent swaps in the real one.
        recyclerView.setAdapter(new PlaceholderAdapter());

        int spacing = getResources().getDimensionPixelSize(R.dimen.mrgs_showcase_carousel_spacing);
        recyclerView.addItemDecoration(new HorizontalSpacingDecoration(spacing));
        recyclerView.addItemDecoration(new BoundsOffsetDecoration());
        // The indicator is attached after the adapter is set; showContent calls reattach when the
        // adapter changes.
        indicatorView.attachToRecyclerView(recyclerView);
    }

    private void setupIndicatorView() {
        // Only tablets show the indicator, and there the list's bottom margin drops to 0;
        // elsewhere visibility and margin stay as the layout defines them.
        boolean isTablet = getResources().getBoolean(R.bool.mrgs_isTablet);
        if (isTablet) {
            // The cast requires the list's layout params to be margin params, which depends on its
            // parent in the layout.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            params.bottomMargin = 0;
            recyclerView.setLayoutParams(params);
            recyclerView.requestLayout();
            indicatorView.setVisibility(View.VISIBLE);
        }
    }

    private void setupOnBackPressed() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Disabling this callback first makes the following onBackPressed go to the next
                // handler instead of back into this callback.
                setEnabled(false);
                if (presenter != null) {
                    presenter.onClose();
                }
                requireActivity().onBackPressed();
            }
        };
        // Tied to this fragment's lifecycle, so the dispatcher uses the callback only while the
        // fragment is started and drops it once destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(ShowcaseFragment.this, callback);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    public void onStop() {
        if (presenter != null) {
            presenter.onStop();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        // Resuming re-enables banner clicks in the presenter, for example after returning from the
        // store page a click opened.
        if (presenter != null) {
            presenter.onResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Detaching clears the presenter's view reference and load delegate, so later results do
        // not reach views that no longer exist.
        if (presenter != null) {
            presenter.onDetach();
        }
        super.onDestroyView();
    }

    @Override
    public void setPresenter(Contract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showContent(RecyclerView.Adapter<?> adapter) {
        // Replaces the placeholder adapter; reattach lets the indicator follow the new adapter's
        // pages.
        recyclerView.setAdapter(adapter);
        indicatorView.reattach();
    }

    @Override
    public void showCloseButton() {
        closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCloseButton() {
        // INVISIBLE keeps the button's space in the layout, so nothing shifts when it reappears.
        closeButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Non-cancelable: the only way out is OK, which closes the whole showcase through the
     * presenter.
     */
    public void onNoAds() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.Theme_AppCompat_Dialog_Alert);
        builder.setTitle(R.string.mrgs_showcase_collections_empty_title);
        builder.setMessage(R.string.mrgs_showcase_collections_empty_desc);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (presenter != null) {
                    presenter.onClose();
                }
            }
        });
        AlertDialog dialog = builder.create();

        Window window = dialog.getWindow();
        if (window != null) {
            // The window is made non-focusable and put in fullscreen mode before show(), so these
            // settings apply when it first appears.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            UiUtils.applyFullScreenMode(window);
        }

        dialog.show();
    }

    /**
     * Non-cancelable retry dialog: the positive button starts a new load and dismisses the dialog,
     * and the negative one closes the showcase.
     */
    public void onLoadFailedAds() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.Theme_AppCompat_Dialog_Alert);
        builder.setTitle(R.string.mrgs_showcase_collections_error_title);
        builder.setMessage(R.string.mrgs_showcase_collections_error_desc);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.mrgs_showcase_collections_error_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (presenter != null) {
                    presenter.loadContent();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.mrgs_showcase_collections_error_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (presenter != null) {
                    presenter.onClose();
                }
            }
        });

        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            UiUtils.applyFullScreenMode(window);
        }

        dialog.show();
    }

    @Override
    public void dismiss() {
        // getActivity is null once the fragment is detached, in which case there is nothing to
        // finish.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
