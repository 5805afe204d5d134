package kz.bravevan.agent.load.xml.parsers;

import android.content.Context;

import java.io.IOException;
import java.util.Locale;

import kz.bravevan.agent.R;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.tags.Tag;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <b>Базовый класс парсеров обновлений справочников и документов</b><br>
 * Объявляет абстрактные методы {@link #parse(XmlPullParser, Object, ElementListener)} (XML-парсинг)
 * и {@link #save()} (сохранение объекта в базу данных)
 *
 * @param <T> тип трансформируемого значения данного реквизита
 * @param <K> тип данных, передаваемых при парсинге
 */
public abstract class ElementParser<T, K> {

    /**
     * Контекст приложения
     */
    protected Context mContext;
    /**
     * Реквизит объекта (см. {@link Tag})
     */
    protected Tag mTag;
    /**
     * Журнал логов
     *
     * @see LogRegister
     */
    protected LogRegister mLogRegister;
    /**
     * Трансформируемое значение данного реквизита
     */
    protected T mValue;

    /**
     * Конструктор класса
     *
     * @param context     контекст приложения
     * @param logRegister журнал логов
     * @param tag         реквизит парсера
     * @see LogRegister
     */
    public ElementParser(final Context context, final LogRegister logRegister, final Tag tag) {
        mContext = context;
        mTag = tag;
        mLogRegister = logRegister;
    }

    /**
     * Абстрактный метод, который должен парсить значение реквизита из XML и передавать его
     * через слушатель в родительский парсер методом {@link ElementListener#setData(Object, Tag)}
     *
     * @param parser          парсер XML
     * @param data            передаваемый объект
     * @param elementListener слушатель реквизита в родительском парсере
     */
    public abstract void parse(final XmlPullParser parser, final K data, final ElementListener<T> elementListener);

    /**
     * Абстрактный метод, дополнительное действие, которое следует выполнить вместо или до
     * сохранения полученного значения в базу данных
     */
    public abstract void save();

    /**
     * Возвращет текущее значение данного реквизита
     *
     * @return значение
     */
    public T getValue() {
        return mValue;
    }

    /**
     * Возвращает текущий реквизит
     *
     * @return текущий реквизит
     */
    public Tag getTag() {
        return mTag;
    }

    /**
     * Возвращает разобранный из XML текст из текущего парсера с {@link Tag}
     *
     * @param parser парсер XML
     * @return текстовое значение тэга
     */
    public String getText(final XmlPullParser parser) {
        boolean onEndTag = false;
        try {
            if (!parser.isEmptyElementTag()) {
                // Stops at the first TEXT or END_TAG event from the current position. For an
                // element with no content, the parser is left on its end tag and the text is empty.
                while (parser.getEventType() != XmlPullParser.TEXT
                        && parser.getEventType() != XmlPullParser.END_TAG) {
                    parser.next();
                }
                onEndTag = parser.getEventType() == XmlPullParser.END_TAG;
            }
        } catch (XmlPullParserException | IOException e) {
            // After a read error, the text of whatever event the parser is on is still returned.
            mLogRegister.error(e.getMessage(), e);
        }
        // For a self-closing tag, the parser stays on START_TAG, and the pull API gives null text
        // there.
        String text = onEndTag ? "" : parser.getText();
        if (text != null) {
            // Whitespace-only content becomes an empty string, while null stays null.
            text = text.trim();
        }
        return text;
    }

    /**
     * Очищает значение экземпляра парсера
     */
    public void clearValue() {
        // ComplicateParser calls this after each element, so values do not carry over into the
        // next sibling.
        mValue = null;
    }

    /**
     * The format arguments are the element name first, then the attribute name.
     */
    public String emptyAttributeForTag(Tag name, Tag attribute) {
        return String.format(Locale.getDefault(), mContext.getString(R.string.element_has_no_attribute),
                name.getName(), attribute.getName());
    }

    /**
     * ToMobileParser builds its error text here when the agent uid is null.
     */
    public String emptyTag(Tag name) {
        return String.format(Locale.getDefault(), mContext.getString(R.string.element_can_not_be_empty),
                name.getName());
    }

    /**
     * <b>Слушатель для работы с дочерними парсерами</b>
     *
     * @param <Z> обрабатываемые данные
     */
    public interface ElementListener<Z> {
        /**
         * Устанавливает значение реквизита в родительском парсере.
         *
         * @param value значение реквизита в родительском парсере
         * @param tag   реквизит, которому присваивается значение
         */
        void setData(final Z value, final Tag tag);
    }
}
