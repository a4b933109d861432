/*
 * The host's part of starting the app the way its users do. On a device the system starts the app;
 * here its host is Robolectric: this program starts OrderAlertApp and the launcher activity
 * (LoginActivity) against the stand-in backend (its own on a free port, or the one named by
 * -Dorderalert.api.url), and saves what the screen shows as target/login-screen.png (Robolectric's
 * native graphics). With -Dorderalert.login=true it then logs in as a user would (activate,
 * consent, scan box, the first store of stubs/backend/store.json typed in, Continue, e-mail and
 * store URL, Go to app) and saves the main screen as target/main-screen.png.
 */
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvabex.orderalert.woocommerce.BuildConfig;
import com.melvabex.orderalert.woocommerce.R;
import com.melvabex.orderalert.woocommerce.activities.LoginActivity;
import com.melvabex.orderalert.woocommerce.activities.MainActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubbackend.StubBackend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    public static void main(String[] args) {
        // Robolectric's Android jar as the tests take it (pom.xml, surefire's argLine).
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String apiUrl = System.getProperty("orderalert.api.url");
        if (apiUrl == null) {
            apiUrl = StubBackend.start(0).baseUrl();
            System.setProperty("orderalert.api.url", apiUrl);
        }
        System.out.println("Backend: " + apiUrl);

        // What the system does before the app's first activity: its content providers.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, BuildConfig.APPLICATION_ID + ".firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class, BuildConfig.APPLICATION_ID + ".com.squareup.picasso");

        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        idle();
        save(login, "target/login-screen.png");

        if (!Boolean.getBoolean("orderalert.login")) {
            return;
        }
        JsonObject store = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(
                System.getProperty("stub.data", "stubs/backend/store.json"))), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("stores").get(0).getAsJsonObject();
        URL api = new URL(apiUrl);

        login.findViewById(R.id.login_btn_gdpr_continue).performClick();
        login.findViewById(R.id.gdpr_agreement).performClick();
        login.findViewById(R.id.login_btn_scan_qr).performClick();
        // The user allows the camera at the system's prompt.
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        login.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(login).getNextStartedActivity();
        ((EditText) login.findViewById(R.id.login_key)).setText(store.get("consumer_key").getAsString());
        ((EditText) login.findViewById(R.id.login_secret)).setText(store.get("consumer_secret").getAsString());
        login.findViewById(R.id.login_btn_continue).performClick();
        ((EditText) login.findViewById(R.id.login_email)).setText(store.getAsJsonObject("shop").get("email").getAsString());
        ((EditText) login.findViewById(R.id.login_url)).setText(store.get("url").getAsString()
                .replace("127.0.0.1:{PORT}", api.getHost() + ":" + api.getPort()));
        login.findViewById(R.id.login_btn_go_to_app).performClick();

        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next == null) {
            save(login, "target/main-screen.png");
            throw new AssertionError("The login did not reach the main screen; see target/main-screen.png");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The stream shows its orders, or its error page (no orders in the range, or a failure).
        waitFor(() -> ((ViewGroup) main.findViewById(R.id.stream_list)).getChildCount() > 0
                || main.findViewById(R.id.error_box).getVisibility() == View.VISIBLE);
        save(main, "target/main-screen.png");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for 20 s at most. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        do {
            idle();
            Thread.sleep(20);
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
        idle();
    }

    private static void save(Activity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + new File(path).getAbsolutePath());
    }
}
