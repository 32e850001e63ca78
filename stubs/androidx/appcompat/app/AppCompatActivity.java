/*
 * Stand-in for AndroidX AppCompatActivity (not served by the registries here): a FragmentActivity
 * with nothing more, which is all the SDK's activity uses.
 */
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
