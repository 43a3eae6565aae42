/*
 * Reports uncaught Java exceptions. start() registers a listener with the installer. Each crash
 * the listener receives becomes a CrashReport, with a dump built by the generator, which is then
 * handed to the sender. isHandlingCrash simply asks the installer.
 */
package com.pridalio.android.crash;

/**
 * 자바 크래시 리포터.
 */
public class JavaCrashReporter implements CrashReporter {
    private final CrashHandlerInstaller installer;
    private final CrashDumpGenerator dumpGenerator;
    private final CrashSender reporter;

    public JavaCrashReporter(CrashHandlerInstaller installer, CrashDumpGenerator dumpGenerator, CrashSender reporter) {
        this.installer = installer;
        this.dumpGenerator = dumpGenerator;
        this.reporter = reporter;
    }

    /**
     * Default wiring, which installs the listener through an UncaughtExceptionHandlerInstaller.
     */
    public static JavaCrashReporter create(CrashDumpGenerator dumpGenerator,
                                               CrashSender reporter) {
        return new JavaCrashReporter(new UncaughtExceptionHandlerInstaller(), dumpGenerator, reporter);
    }

    /**
     * 크래시를 전송한다.
     *
     * @param throwable 크래시
     */
    private void reportCrash(Throwable throwable) {
        // The message is throwable.toString(), which is the class name plus any message. The fixed
        // style and symbol-method strings mark this as a Java-side crash, as opposed to the native
        // reporter's values.
        final CrashReport crashReport = CrashReport.newBuilder()
                .setLogMessage(throwable.toString())
                .setCrashStyle("android-java")
                .setCrashSymbolMethod("proguard")
                .setCrashDumpData(dumpGenerator.generate(throwable))
                .build();

        reporter.send(crashReport);
    }

    /**
     * 크래시 핸들러를 등록한다.
     */
    @Override
    public void start() {
        CrashHandlerInstaller.CrashListener listener = new CrashHandlerInstaller.CrashListener() {
            @Override
            public void onCrash(Throwable throwable) {
                reportCrash(throwable);
            }
        };
        // Nothing is reported until start() has installed the listener.
        installer.install(listener);
    }

    @Override
    public boolean isHandlingCrash() {
        return installer.isHandlingCrash();
    }

}
