package kz.bravevan.agent.load.xml.logs;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.exchange.LogViewUpdater;
import kz.bravevan.agent.load.async.runnable.NewAgentRunnable;
import kz.bravevan.agent.load.xml.ChangeAgent;
import kz.bravevan.agent.utils.CrashesUtils;

/**
 * <b>Класс, реализующий логгирование действий при загрузке и выгрузке данных</b><br>
 * Автоматически вызывает методы {@link kz.bravevan.agent.activity.exchange.LogViewUpdater} для отображения
 * действий на экране
 *
 */
public class LogStorage implements LogRegister {

    /**
     * Maximum length of string for errors saving
     */
    private final static int ERROR_LIMIT = 5 * 1024 * 1024;
    /**
     * Error string
     */
    private StringBuilder errors = new StringBuilder();
    /**
     * Реализует механизм отображения ошибок в окне fragment
     */
    private LogViewUpdater mLogViewUpdater;
    /**
     * Тэг
     */
    private static final String TAG = LogStorage.class.getSimpleName();

    /**
     * Текущее состояние логгирования; по умолчанию сброшено в false
     */
    private boolean isLogging;

    /**
     * Конструктор класса
     * @param logViewUpdater объект, реализующий механизм отображения ошибок в окне fragment
     */
    public LogStorage(LogViewUpdater logViewUpdater) {
        // Every method below calls mLogViewUpdater without a null check, so a null updater fails
        // with NullPointerException on its first use.
        mLogViewUpdater = logViewUpdater;
    }

    /**
     * Запускает процесс логгирования. Устанавливает поле isLogging в true
     */
    @Override
    public void startLogging() {
        isLogging = true;
    }

    /**
     * Заканчивает процесс логгирования. Устанавливает поле isLogging в false; вызывает
     * метод {@link kz.bravevan.agent.activity.exchange.LogViewUpdater#end()}
     */
    @Override
    public void endLogging() {
        isLogging = false;
        // The flag is reset before the view is told to end, so isLogging() already returns false
        // while end() runs.
        mLogViewUpdater.end();
    }

    /**
     * {@inheritDoc}
     * @see NewAgentRunnable
     */
    @Override
    public void newAgent(ChangeAgent changeAgent) {
        // This only posts the dialog to the UI thread and returns at once. The caller has to get
        // the user's answer through ChangeAgent.
        mLogViewUpdater.getActivity()
                .runOnUiThread(NewAgentRunnable.getInstance(mLogViewUpdater.getActivity(), changeAgent));
    }

    /**
     * Обновляет представление логгирования путём вывода сообщения с помощью метода {@link kz.bravevan.agent.activity.exchange.LogViewUpdater#startParser(String)}
     * @param message строка сообщения
     */
    @Override
    public void updateView(String message) {
        mLogViewUpdater.startParser(message);
    }

    /**
     * Возвращает состояние логгирования
     * @return true, если логгирование запущено и ещё не закончено; в ином случае false
     * @see LogRegister#isLogging()
     */
    @Override
    public boolean isLogging() {
        return isLogging;
    }

    /**
     * Transform throwable to string
     *
     * @param throwable throwable
     * @return string/trace of throwable
     */
    private String throwableToString(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // printStackTrace also writes the chain of causes, so the text holds every nested
        // exception.
        throwable.printStackTrace(printWriter);
        return stringWriter.toString();
    }

    /**
     * {@inheritDoc}
     * @see kz.bravevan.agent.activity.exchange.LogViewUpdater#errorParser(String)
     */
    @Override
    public void error(String message) {
        // The message is saved to the error log, then shown as an ordinary line, then marked as an
        // error in the view.
        appendError(message);
        info(message);
        mLogViewUpdater.errorParser(message);
    }

    /**
     * {@inheritDoc}
     * @see kz.bravevan.agent.activity.exchange.LogViewUpdater#errorParser(String)
     */
    @Override
    public void error(String message, Throwable throwable) {
        // The message line is written before the trace, so the saved log reads as message and then
        // trace. The trace is skipped once the log has reached ERROR_LIMIT.
        CrashesUtils.logException(throwable);
        error(message);
        appendError(throwableToString(throwable));
        Log.e(TAG, message, throwable);
    }

    /**
     * {@inheritDoc}
     * @see kz.bravevan.agent.activity.exchange.LogViewUpdater#warnParser(String)
     */
    @Override
    public void warn(String message) {
        appendError(message);
        // Warnings also go to the error log, but the line shown on screen gets the non-critical
        // suffix.
        info(message + " " + mLogViewUpdater.getActivity()
                .getString(R.string.exchange_not_critical));
        mLogViewUpdater.warnParser(message);
    }

    /**
     * {@inheritDoc}
     * @see kz.bravevan.agent.activity.exchange.LogViewUpdater#warnParser(String)
     */
    @Override
    public void warn(String message, Throwable throwable) {
        CrashesUtils.logException(throwable);
        // Unlike warn(String), this overload writes neither the message nor the trace to the error
        // log. It only reports the throwable and updates the view.
        info(message + " " + mLogViewUpdater.getActivity()
                .getString(R.string.exchange_not_critical));
        mLogViewUpdater.warnParser(message);
    }

    /**
     * {@inheritDoc}
     * @see #updateView(String)
     */
    @Override
    public void info(String message) {
        updateView(message);
    }

    /**
     * {@inheritDoc}
     * @see kz.bravevan.agent.activity.exchange.LogViewUpdater#endParser()
     */
    @Override
    public void success() {
        mLogViewUpdater.endParser();
    }

    /**
     * Выводит его в журнал как info
     * @param message логируемое сообщение
     */
    @Override
    public void debug(String message) {
        Log.i(TAG, message);
    }

    /**
     * Добавляет строку в журнал ошибок, пока его длина меньше {@link #ERROR_LIMIT}
     * @param error строка ошибки
     */
    private void appendError(String error) {
        // The limit is checked before appending, so the last entry can push the log past it.
        // ERROR_LIMIT is 5 * 1024 * 1024 = 5242880 characters, not bytes.
        if (errors.length() < ERROR_LIMIT) {
            errors.append(error).append("\n");
        }
    }

    /**
     * Возвращает журнал ошибок
     *
     * @return ошибки
     */
    @Override
    public String toString() {
        // Returns only what appendError stored: errors, warnings and stack traces. Info lines are
        // not included.
        return errors.toString();
    }
}
