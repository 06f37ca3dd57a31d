/*
 * Gives typed access to the controls of the fragment_settings_additional layout, whose root is a
 * NestedScrollView. The inflate overloads build the layout and delegate to bind. bind looks up
 * each required child by id and only then calls the private constructor with all of them. A
 * missing child stops the lookups and raises a NullPointerException naming its id, so a partly
 * filled binding is never returned.
 */
package com.example.shiftalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.shiftalarm.R;

public final class FragmentSettingsAdditionalBinding implements ViewBinding {
  /**
   * Returned by getRoot; the cast in bind requires the layout's outer view to be a
   * NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final AppCompatButton btnBackup;

  /**
   * Held as a LinearLayout, not a button class, so callers get layout methods on it.
   */
  @NonNull
  public final LinearLayout btnManual;

  @NonNull
  public final LinearLayout btnNotice;

  @NonNull
  public final AppCompatButton btnResetOverrides;

  @NonNull
  public final AppCompatButton btnRestore;

  @NonNull
  public final LinearLayout btnShareApp;

  @NonNull
  public final SwitchCompat switchTide;

  @NonNull
  public final Spinner themeSpinner;

  private FragmentSettingsAdditionalBinding(@NonNull NestedScrollView rootView,
      @NonNull AppCompatButton btnBackup, @NonNull LinearLayout btnManual,
      @NonNull LinearLayout btnNotice, @NonNull AppCompatButton btnResetOverrides,
      @NonNull AppCompatButton btnRestore, @NonNull LinearLayout btnShareApp,
      @NonNull SwitchCompat switchTide, @NonNull Spinner themeSpinner) {
    this.rootView = rootView;
    this.btnBackup = btnBackup;
    this.btnManual = btnManual;
    this.btnNotice = btnNotice;
    this.btnResetOverrides = btnResetOverrides;
    this.btnRestore = btnRestore;
    this.btnShareApp = btnShareApp;
    this.switchTide = switchTide;
    this.themeSpinner = themeSpinner;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsAdditionalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null; the root is added only after inflation,
   * and bind runs afterward in either case.
   */
  @NonNull
  public static FragmentSettingsAdditionalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_settings_additional, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsAdditionalBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Every break from this block lands on the throw below, with id naming the lookup that
    // returned null.
    missingId: {
      id = R.id.btnBackup;
      AppCompatButton btnBackup = ViewBindings.findChildViewById(rootView, id);
      if (btnBackup == null) {
        break missingId;
      }

      id = R.id.btnManual;
      LinearLayout btnManual = ViewBindings.findChildViewById(rootView, id);
      if (btnManual == null) {
        break missingId;
      }

      id = R.id.btnNotice;
      LinearLayout btnNotice = ViewBindings.findChildViewById(rootView, id);
      if (btnNotice == null) {
        break missingId;
      }

      id = R.id.btnResetOverrides;
      AppCompatButton btnResetOverrides = ViewBindings.findChildViewById(rootView, id);
      if (btnResetOverrides == null) {
        break missingId;
      }

      id = R.id.btnRestore;
      AppCompatButton btnRestore = ViewBindings.findChildViewById(rootView, id);
      if (btnRestore == null) {
        break missingId;
      }

      id = R.id.btnShareApp;
      LinearLayout btnShareApp = ViewBindings.findChildViewById(rootView, id);
      if (btnShareApp == null) {
        break missingId;
      }

      // Lookups follow field order. If only switchTide is missing, the six lookups before it
      // succeed, id becomes R.id.switchTide, and themeSpinner is never searched.
      id = R.id.switchTide;
      SwitchCompat switchTide = ViewBindings.findChildViewById(rootView, id);
      if (switchTide == null) {
        break missingId;
      }

      id = R.id.themeSpinner;
      Spinner themeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (themeSpinner == null) {
        break missingId;
      }

      // Reached only once all eight children are found; a root that is not a NestedScrollView
      // fails the cast here.
      return new FragmentSettingsAdditionalBinding((NestedScrollView) rootView, btnBackup, btnManual,
          btnNotice, btnResetOverrides, btnRestore, btnShareApp, switchTide, themeSpinner);
    }
    // The resource name puts a readable id in the message instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
