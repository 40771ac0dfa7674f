/*
 * Hosts one fragment, tagged "Main", in the fragmentActivity container and routes activity
 * callbacks to it. onCreate either builds that fragment from the resolved class or reuses the one
 * the FragmentManager restored; originalClass and main then let restartFragment swap in a fresh
 * instance. dialogCreator follows the DialogCreator fragment shown last, so onCreateDialog reaches
 * it, and the Up button walks back through the back stack before closing.
 */
package de.syrero.android.core.widget;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import app.billing.Analytics;
import app.billing.ActivityResultListener;
import app.billing.CrashLogger;
import app.billing.DeviceHelper;

import app.location.LocationStore;
import app.privacy.DialogCreator;

/**
 * Activity hosting a single fragment.
 * <p>
 * The fragment class is taken from the intent extra KEY_CLASS, else from
 * the class name in KEY_CLASS_NAME, else from {@link #getAlternativeFragment()}.
 */
public class SimpleFragmentActivity extends AppCompatActivity {
    public static final String KEY_CLASS = "class";
    public static final String KEY_CLASS_NAME = "className";

    public ActivityResultListener alternativeActivityResult;
    public DialogCreator dialogCreator;

    /**
     * Class used to build the main fragment; it stays null when onCreate finishes early, and then
     * restartFragment does nothing.
     */
    public Class originalClass;

    public Fragment main;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // A listener returning true consumes the result and the superclass never sees it; with no
        // listener, or when it returns false, normal dispatch continues.
        if (alternativeActivityResult != null ? !alternativeActivityResult.onActivityResult(requestCode, resultCode, intent) : true) {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.fragment_activity);

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        final Intent intent = getIntent();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fragment under this tag means the activity is being recreated and the FragmentManager
        // has already restored it, so no second copy is added.
        main = fragmentManager.findFragmentByTag("Main");

        if (main == null) {
            originalClass = null;
            if (intent.hasExtra(KEY_CLASS)) {
                originalClass = (Class) intent.getSerializableExtra(KEY_CLASS);
            }
            if (originalClass == null && intent.hasExtra(KEY_CLASS_NAME)) {
                try {
                    originalClass = Class.forName(intent.getStringExtra(KEY_CLASS_NAME));
                } catch (Exception e) {
                    CrashLogger.getInstance().logException(e);
                }
            }

            if (originalClass == null) {
                originalClass = getAlternativeFragment();
            }

            if (originalClass == null) {
                // Neither extra nor the subclass supplied a class, so the failure is logged and
                // the activity closes before any fragment is added.
                CrashLogger.getInstance().logException(new NullPointerException("no class for this " + getClass().getName() + " " + intent.getStringExtra(KEY_CLASS_NAME)));
                finish();
                return;
            }

            try {
                // The class needs an accessible no-argument constructor; any failure here ends
                // onCreate with an IllegalStateException.
                main = (Fragment) originalClass.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(KEY_CLASS, e);
            }

            if (main instanceof DialogCreator) {
                dialogCreator = (DialogCreator) main;
            }

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(ViewIds.fragmentActivity, main, "Main");
            fragmentTransaction.commit();
        } else {
            // On recreation the restored fragment gives the class that restartFragment makes anew.
            originalClass = main.getClass();
            if (main instanceof DialogCreator) {
                dialogCreator = (DialogCreator) main;
            }
        }

        // Preferences are looked up by the optional locationId extra, and the stream DeviceHelper
        // picks from them is what the volume keys adjust here.
        setVolumeControlStream(DeviceHelper.getVolumeStream(LocationStore.getPreferences(this, intent != null ? intent.getStringExtra("locationId") : null)));

        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                // After each back stack change the shown fragment becomes the dialog source only
                // if it is a DialogCreator; otherwise the earlier one is kept.
                Fragment fragment = getSupportFragmentManager().findFragmentById(ViewIds.fragmentActivity);
                if (fragment instanceof DialogCreator) {
                    dialogCreator = (DialogCreator) fragment;
                }
            }
        });
    }

    @Override
    public Dialog onCreateDialog(int id) {
        return dialogCreator != null ? dialogCreator.createDialog(id) : null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Analytics analytics = Analytics.getInstance(this);
            Bundle params = new Bundle();
            params.putString("item_id", "home");
            analytics.logEvent("menu", params);

            FragmentManager fm = getSupportFragmentManager();

            boolean popped = false;
            // Up pops one entry when the back stack has any and finishes only when it is empty, so
            // it acts like Back inside this activity.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
                popped = true;
            }

            if (!popped) {
                finish();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void restartFragment() {
        if (originalClass != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            int stackCount = fragmentManager.getBackStackEntryCount();
            // popBackStack is asynchronous; each call queues one pop, one for each entry present
            // now.
            for (int i = 0; i < stackCount; i++) {
                fragmentManager.popBackStack();
            }

            // Removing the old instance first leaves only one fragment tagged Main in the
            // container.
            if (main != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(main);
                fragmentTransaction.commit();
            }
            try {
                main = (Fragment) originalClass.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(KEY_CLASS, e);
            }

            if (main instanceof DialogCreator) {
                dialogCreator = (DialogCreator) main;
            }

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(ViewIds.fragmentActivity, main, "Main");
            fragmentTransaction.commit();
        }
    }

    /**
     * Overloads Activity.setResult by argument type; passing null removes the listener.
     */
    public void setResult(ActivityResultListener activityResult) {
        this.alternativeActivityResult = activityResult;
    }

    /**
     * Last fallback for the fragment class, meant for subclasses to override; this default makes
     * onCreate log and finish.
     */
    public Class getAlternativeFragment() {
        return null;
    }
}
