package kz.bravevan.agent.load.xml.parsers;

import android.content.Context;

import java.io.IOException;
import java.util.Set;

import kz.bravevan.agent.R;
import kz.bravevan.agent.exceptions.AAException;
import kz.bravevan.agent.load.xml.ParsersStorage;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.tags.Tag;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <b>Класс, реализующий парсер родительского реквизита</b><br>
 * Предусматривает возможность вложения между начальным и конечным тэгом новых начальных и конечных тэгов
 * c учетом различных трансформируемых данных для последних
 *
 * @param <T> тип трансформируемого значения данного реквизита
 * @param <K> тип данных, передаваемых при парсинге
 */
public abstract class ComplicateParser<T, K> extends ElementParser<T, K> implements ElementParser.ElementListener {

    /**
     * Хранилище парсеров
     */
    protected ParsersStorage mStorage;

    /**
     * Конструктор класса
     * @param context контекст
     * @param tag XML тэг
     * @param logRegister журнал логов
     */
    public ComplicateParser(final Context context, final LogRegister logRegister, final Tag tag) {
        super(context, logRegister, tag);
        mStorage = new ParsersStorage();
    }

    /**
     * Парсит значения вложенных тэгов используя {@link XmlPullParser} и передает их в
     * {@link ElementListener#setData(Object, Tag)} данного парсера. Если в списке парсеров не найден парсер для
     * считываемого тэга, фиксирует ошибку в журнале. Если не найдены обязательные тэги, выбрасывает
     * {@link AAException}. После парсинга вызывает {@link ComplicateParser#afterParse(Object)}
     * и очищает значения всех использованных парсеров
     * @param parser парсер XML
     * @param data переданные данные
     * @param elementListener объект, который используется для связи с родительскими парсерами
     */
    @Override
    public void parse(final XmlPullParser parser, final K data, final ElementListener<T> elementListener) {
        beforeParse(data);
        try {
            // Runs until the end tag of this parser's own tag. Child parsers stop on their own end
            // tag, and next() then steps past it.
            while (parser.getEventType() != XmlPullParser.END_TAG || !mTag.is(parser.getName())) {
                // Skips this parser's own start tag and any self-closing child such as <X/>. The
                // child parser then never runs, and its value stays null.
                if (parser.getEventType() == XmlPullParser.START_TAG && !mTag.is(parser.getName()) && !parser
                        .isEmptyElementTag()) {
                    ElementParser elementParser = mStorage.get(parser.getName());
                    if (elementParser != null) {
                        // The child gets the current mValue as data and this parser as listener,
                        // so its result comes back through setData.
                        elementParser.parse(parser, mValue, this);
                        elementParser.save();
                    } else {
                        // An unknown tag is only logged. The loop keeps walking its content, so
                        // tags nested inside it are looked up here as well.
                        mLogRegister.error(mContext.getString(R.string.can_not_find_parser) + " " + parser.getName());
                    }
                }
                parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            mLogRegister.error(e.getMessage(), e);
            // After a read error, the required-tag check, afterParse and the clearing of child
            // values are all skipped, and the load is aborted.
            throw new AAException(e.getMessage());
        }
        // Missing required tags abort the load before afterParse, so afterParse can count on them
        // having been met. Child values are not cleared in this case.
        Set unused = mStorage.requiredButUnused();
        if (!unused.isEmpty()) {
            throw new AAException(mContext.getString(R.string.wrong_format_xml_file_wo_tag) + " " + unused);
        }
        afterParse(data);
        // Child values are reset after each element, so an optional tag missing from the next
        // sibling reads as null rather than the previous value.
        for (ElementParser elementParser : mStorage.values()) {
            elementParser.clearValue();
        }
    }

    /**
     * Действие или вычисление, которое будет вызвано после парсинга вложенных тэгов
     * @param data передаваемые данные из XML
     */
    public abstract void afterParse(final K data);

    /**
     * Действие или вычисление, которое будет вызвано до начала парсинга вложенных тэгов
     * @param data передаваемые данные из XML
     */
    public abstract void beforeParse(final K data);
}
