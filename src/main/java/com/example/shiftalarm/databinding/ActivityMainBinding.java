/*
 * Holds typed references to the views of the activity_main layout so callers reach each one
 * without doing their own id lookups. Either inflate variant creates the layout and passes its
 * root to bind. bind can also be called directly on a root that is already inflated. It finds
 * every required child by id and only then hands them all to the private constructor. All
 * references are final and set once, so a binding reflects a single view tree. If any required
 * child is absent, no binding is built, and a NullPointerException names the first missing id.
 */
package com.example.shiftalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.shiftalarm.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; typed ConstraintLayout because bind casts the
   * root to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Public fields are final and non-null because the constructor is reached only after bind has
   * found every one of them.
   */
  @NonNull
  public final ConstraintLayout alarmInfoBar;

  @NonNull
  public final TextView alarmTimeText;

  @NonNull
  public final TextView appTitle;

  @NonNull
  public final ImageButton btnSettings;

  @NonNull
  public final AppCompatButton btnTideLocation;

  @NonNull
  public final AppCompatButton btnToday;

  @NonNull
  public final CardView calendarCard;

  @NonNull
  public final ConstraintLayout calendarContainer;

  @NonNull
  public final RecyclerView calendarGrid;

  @NonNull
  public final CheckBox cbShowHolidays;

  @NonNull
  public final ConstraintLayout headerRoot;

  @NonNull
  public final LinearLayout monthControlBar;

  @NonNull
  public final TextView monthTitle;

  @NonNull
  public final AppCompatButton nextMonth;

  @NonNull
  public final CardView otherTeamsCard;

  @NonNull
  public final LinearLayout otherTeamsContainer;

  @NonNull
  public final AppCompatButton prevMonth;

  @NonNull
  public final TextView todayStatusText;

  @NonNull
  public final LinearLayout weekdayLabels;

  /**
   * Private, so the only way to build a binding is through bind, which has already checked that
   * each argument was found.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout alarmInfoBar, @NonNull TextView alarmTimeText,
      @NonNull TextView appTitle, @NonNull ImageButton btnSettings,
      @NonNull AppCompatButton btnTideLocation, @NonNull AppCompatButton btnToday,
      @NonNull CardView calendarCard, @NonNull ConstraintLayout calendarContainer,
      @NonNull RecyclerView calendarGrid, @NonNull CheckBox cbShowHolidays,
      @NonNull ConstraintLayout headerRoot, @NonNull LinearLayout monthControlBar,
      @NonNull TextView monthTitle, @NonNull AppCompatButton nextMonth,
      @NonNull CardView otherTeamsCard, @NonNull LinearLayout otherTeamsContainer,
      @NonNull AppCompatButton prevMonth, @NonNull TextView todayStatusText,
      @NonNull LinearLayout weekdayLabels) {
    this.rootView = rootView;
    this.alarmInfoBar = alarmInfoBar;
    this.alarmTimeText = alarmTimeText;
    this.appTitle = appTitle;
    this.btnSettings = btnSettings;
    this.btnTideLocation = btnTideLocation;
    this.btnToday = btnToday;
    this.calendarCard = calendarCard;
    this.calendarContainer = calendarContainer;
    this.calendarGrid = calendarGrid;
    this.cbShowHolidays = cbShowHolidays;
    this.headerRoot = headerRoot;
    this.monthControlBar = monthControlBar;
    this.monthTitle = monthTitle;
    this.nextMonth = nextMonth;
    this.otherTeamsCard = otherTeamsCard;
    this.otherTeamsContainer = otherTeamsContainer;
    this.prevMonth = prevMonth;
    this.todayStatusText = todayStatusText;
    this.weekdayLabels = weekdayLabels;
  }

  /**
   * Returns the same root view that bind received, narrowed to ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null when attachToParent is true, since addView is called on
   * it.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params suited to
    // parent, while the attach decision is left to the next step.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // The view is attached before bind runs; the lookups in bind work the same whether or not
      // this happens.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on a root inflated elsewhere too; the root must be a ConstraintLayout that contains
   * every required id, or the cast or the missing-view check fails.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Any break out of this labeled block skips the constructor and reaches the error path below,
    // with id still set to the lookup that failed.
    missingId: {
      // The id is stored before each search so that, on a null result, the error message can name
      // exactly this view.
      id = R.id.alarmInfoBar;
      ConstraintLayout alarmInfoBar = ViewBindings.findChildViewById(rootView, id);
      if (alarmInfoBar == null) {
        break missingId;
      }

      id = R.id.alarmTimeText;
      TextView alarmTimeText = ViewBindings.findChildViewById(rootView, id);
      if (alarmTimeText == null) {
        break missingId;
      }

      id = R.id.appTitle;
      TextView appTitle = ViewBindings.findChildViewById(rootView, id);
      if (appTitle == null) {
        break missingId;
      }

      // For example, if btnSettings is absent, id holds R.id.btnSettings when the break fires, and
      // the views from btnTideLocation onward are never searched.
      id = R.id.btnSettings;
      ImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btnTideLocation;
      AppCompatButton btnTideLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnTideLocation == null) {
        break missingId;
      }

      id = R.id.btnToday;
      AppCompatButton btnToday = ViewBindings.findChildViewById(rootView, id);
      if (btnToday == null) {
        break missingId;
      }

      id = R.id.calendarCard;
      CardView calendarCard = ViewBindings.findChildViewById(rootView, id);
      if (calendarCard == null) {
        break missingId;
      }

      id = R.id.calendarContainer;
      ConstraintLayout calendarContainer = ViewBindings.findChildViewById(rootView, id);
      if (calendarContainer == null) {
        break missingId;
      }

      id = R.id.calendarGrid;
      RecyclerView calendarGrid = ViewBindings.findChildViewById(rootView, id);
      if (calendarGrid == null) {
        break missingId;
      }

      id = R.id.cbShowHolidays;
      CheckBox cbShowHolidays = ViewBindings.findChildViewById(rootView, id);
      if (cbShowHolidays == null) {
        break missingId;
      }

      id = R.id.headerRoot;
      ConstraintLayout headerRoot = ViewBindings.findChildViewById(rootView, id);
      if (headerRoot == null) {
        break missingId;
      }

      id = R.id.monthControlBar;
      LinearLayout monthControlBar = ViewBindings.findChildViewById(rootView, id);
      if (monthControlBar == null) {
        break missingId;
      }

      id = R.id.monthTitle;
      TextView monthTitle = ViewBindings.findChildViewById(rootView, id);
      if (monthTitle == null) {
        break missingId;
      }

      id = R.id.nextMonth;
      AppCompatButton nextMonth = ViewBindings.findChildViewById(rootView, id);
      if (nextMonth == null) {
        break missingId;
      }

      id = R.id.otherTeamsCard;
      CardView otherTeamsCard = ViewBindings.findChildViewById(rootView, id);
      if (otherTeamsCard == null) {
        break missingId;
      }

      id = R.id.otherTeamsContainer;
      LinearLayout otherTeamsContainer = ViewBindings.findChildViewById(rootView, id);
      if (otherTeamsContainer == null) {
        break missingId;
      }

      id = R.id.prevMonth;
      AppCompatButton prevMonth = ViewBindings.findChildViewById(rootView, id);
      if (prevMonth == null) {
        break missingId;
      }

      id = R.id.todayStatusText;
      TextView todayStatusText = ViewBindings.findChildViewById(rootView, id);
      if (todayStatusText == null) {
        break missingId;
      }

      id = R.id.weekdayLabels;
      LinearLayout weekdayLabels = ViewBindings.findChildViewById(rootView, id);
      if (weekdayLabels == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded; the cast throws ClassCastException if the root is
      // not a ConstraintLayout.
      return new ActivityMainBinding((ConstraintLayout) rootView, alarmInfoBar, alarmTimeText,
          appTitle, btnSettings, btnTideLocation, btnToday, calendarCard, calendarContainer,
          calendarGrid, cbShowHolidays, headerRoot, monthControlBar, monthTitle, nextMonth,
          otherTeamsCard, otherTeamsContainer, prevMonth, todayStatusText, weekdayLabels);
    }
    // Turns the numeric id into its full resource name (package, type and entry) for a readable
    // message; getResourceName itself throws if the id matches no resource.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException here signals a layout that lacks a view this binding requires.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
