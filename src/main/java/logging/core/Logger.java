package logging.core;

import timber.log.Timber;

/**
 * 日志，交给 Timber（只有带参数时才按格式串处理）
 */
public class Logger {

    public static Tagged tag(String tag) {
        return new Tagged(tag);
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void d(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void log(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void info(String message) {
        Timber.i(message);
    }

    public static void i(String message) {
        Timber.i(message);
    }

    public static void error(String message) {
        Timber.e(message);
    }

    public static void e(String message) {
        Timber.e(message);
    }

    public static class Tagged {
        private final String tag;

        Tagged(String tag) {
            this.tag = tag;
        }

        public void log(String message) {
            Timber.tag(tag).d(message);
        }

        public void debug(String message, Object... args) {
            Timber.tag(tag).d(message, args);
        }
    }
}
