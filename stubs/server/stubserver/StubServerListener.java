// Part of the replacement server for the app's placeholder hosts (tests and local runs only):
// a JUnit RunListener, registered with surefire's "listener" property in pom.xml, that starts
// StubServer once per test JVM before the first test builds an HTTP client.
package stubserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StubServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        StubServer.startOnce();
    }

    @Override
    public void testStarted(Description description) {
        StubServer.startOnce(); // no-op after the first call
    }
}
