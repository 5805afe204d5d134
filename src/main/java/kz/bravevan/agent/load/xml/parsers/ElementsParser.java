package kz.bravevan.agent.load.xml.parsers;

import android.content.Context;

import java.io.IOException;

import kz.bravevan.agent.R;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.tags.Tag;
import kz.bravevan.agent.utils.TTM;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <b>Класс, реализующий парсер массива значений реквизита в справочнике или документе (цены на разные даты,
 * скидки, цены на единицы и т.д.)</b>
 *
 * @param <T> тип парсеров для массивов объектов измерения
 */
public class ElementsParser<T extends ElementParser> extends ElementParser {

    /**
     * Парсер
     */
    private T mParser;
    /**
     * Количество считанных значений
     */
    protected int mCount;

    /**
     * Конструктор класса
     * @param context контекст
     * @param parser парсер отдельного значения реквизита
     * @param tag XML тэг
     * @param logRegister журнал логов
     */
    public ElementsParser(final Context context, final T parser, final LogRegister logRegister, final Tag tag) {
        // One child parser instance is reused for every item of the collection.
        super(context, logRegister, tag);
        mParser = parser;
    }

    /**
     * Парсит массив значений для текущего тэга из массива {@link XmlPullParser} и, если существует {@link ElementListener},
     * передает его в {@link ElementListener#setData(Object, Tag)}. Применяется для парсинга скидок для номенклатуры,
     * единиц измерения и др. Предварительно вызывает {@link ElementsParser#beforeParse()}; после парсинга вызывает
     * {@link ElementsParser#afterParse()}
     * @param parser парсер XML
     * @param data переданные данные
     * @param elementListener объект, который используется для связи с родительскими парсерами
     */
    @Override
    public void parse(final XmlPullParser parser, final Object data, final ElementListener elementListener) {
        beforeParse();
        try {
            while (parser.getEventType() != XmlPullParser.END_TAG || !mTag.is(parser.getName())) {
                // Only start tags named like the child's tag are parsed. Any other tag inside the
                // collection is stepped over.
                if (parser.getEventType() == XmlPullParser.START_TAG && mParser.getTag().is(parser.getName())) {
                    String tag = mParser.getTag().getName();
                    // Each item is bracketed by a register/unregister pair. If parse or save
                    // throws, the unregister call still runs.
                    TTM.register(tag);
                    try {
                        // Every item gets the same data and listener, so the outer listener receives
                        // the items one by one.
                        mParser.parse(parser, data, elementListener);
                        mParser.save();
                    } finally {
                        TTM.unregister(tag);
                    }
                    // mCount is never reset here, so save() reports the total over all parse calls
                    // on this instance.
                    mCount++;
                }
                parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // After a read error, the loop stops, but afterParse still runs.
            mLogRegister.error(e.getMessage(), e);
        }
        afterParse();
    }

    /**
     * Выводит в отладочный поток информацию о количестве считанных значений
     */
    @Override
    public void save() {
        mLogRegister.debug(getTag() + " " + mContext.getString(R.string.word_saved) + " " + "(" + mCount + ")");
    }

    /**
     * Метод, вызываемый перед парсингом
     */
    protected void beforeParse() {
    }

    /**
     * Метод, вызываемый после парсинга
     */
    protected void afterParse() {
    }
}
