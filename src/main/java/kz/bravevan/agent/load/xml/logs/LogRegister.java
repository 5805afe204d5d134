package kz.bravevan.agent.load.xml.logs;

import kz.bravevan.agent.load.xml.ChangeAgent;

/**
 * <b>Интерфейс логгирования</b>
 * Используется вместе с механизмом загрузки и выгрузки данных
 *
 */
public interface LogRegister {

    /**
     * Вызывается, когда в ходе загрузки или выгрузки данных была зафиксирована ошибка. Используется LogStorage для
     * обновления {@link kz.bravevan.agent.activity.exchange.LogViewUpdater}
     * @param message сообщение об ошибке
     */
    void error(String message);

    /**
     * Вызывается, когда в ходе загрузки или выгрузки данных генерировалось исключение.
     * Используется LogStorage для обновления {@link kz.bravevan.agent.activity.exchange.LogViewUpdater}
     * @param message сообщение об исключении
     * @param e исключение
     */
    void error(String message, Throwable e);

    /**
     * Вызывается, когда в ходе загрузки или выгрузки данных требуется уведомить пользователя
     * о некритических ошибках. Используется LogStorage для
     * обновления {@link kz.bravevan.agent.activity.exchange.LogViewUpdater}
     * @param message сообщение
     */
    void warn(String message);

    /**
     * Вызывается, когда в ходе загрузки или выгрузки данных требуется уведомить пользователя
     * о некритических ошибках. Используется LogStorage для
     * обновления {@link kz.bravevan.agent.activity.exchange.LogViewUpdater}
     * @param message сообщение
     * @param e ошибка
     */
    void warn(String message, Throwable e);

    /**
     * Используется для обозначения успешного окончания действия, например успешная загрузка
     * определённой главы или подготовка данных для выгрузки в определённой главе.
     */
    void success();

    /**
     * Используется для обозначения различных действий, которые гарантированно не вызовут ошибки.
     * @param message сообщение
     */
    void info(String message);

    /**
     * Логирует в отладочный журнал сообщение, не приводящие к ошибкам
     * @param message сообщение
     */
    void debug(String message);

    /**
     * Запускает процесс логгирования. В {@link kz.bravevan.agent.load.xml.logs.LogStorage} устанавливает переменную isLogging = true
     */
    void startLogging();

    /**
     * Заканчивает процесс логгирования. В {@link kz.bravevan.agent.load.xml.logs.LogStorage} устанавливает переменную isLogging = false
     */
    void endLogging();

    /**
     * Возвращает состояние логгирования
     * @return true, если логгирование запущено и ещё не закончено; в ином случае false
     */
    boolean isLogging();

    /**
     * При загрузке данных обрабатывает момент смены идентификатора ТП.
     * В {@link kz.bravevan.agent.load.xml.logs.LogStorage} запускает запрос смены агента в UI-потоке
     * @param changeAgent интерфейс, позволяющий продолжить или прервать загрузку данных при смене агента
     */
    void newAgent(ChangeAgent changeAgent);

    /**
     * Обновляет представление логгирования путём вывода сообщения с помощью метода {@link kz.bravevan.agent.activity.exchange.LogViewUpdater#startParser(String)}
     * @param message строка сообщения
     */
    void updateView(String message);
}
