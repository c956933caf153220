package ixvilor.movil.remastec;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * RobolectricTestRunner that, before the Application is created:
 * - points the app at the stubs/ REMAS server (Red.preparar sets BASE_URL), as the start does;
 * - creates the manifest's &lt;provider&gt;s (Picasso's), as a device does. Robolectric 4.18.1 has the
 *   code for it (AndroidTestEnvironment.installContentProviders) but leaves it switched off; the
 *   switch is set here by reflection.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object env = ((AndroidSandbox) sandbox).getTestEnvironment();
        env.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(env, true);
        sandbox.getRobolectricClassLoader().loadClass(Red.class.getName()).getMethod("preparar").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
