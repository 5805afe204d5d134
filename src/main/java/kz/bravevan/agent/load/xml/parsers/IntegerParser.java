package kz.bravevan.agent.load.xml.parsers;

import android.content.Context;

import java.util.Locale;

import kz.bravevan.agent.R;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.tags.Tag;

import org.xmlpull.v1.XmlPullParser;

/**
 * <b>Класс, реализующий парсер целого числа</b><br>
 * Используется для парсинга коэффициентов единиц измерений, числовых значений дат и т.д.
 *
 */
public class IntegerParser extends ElementParser<Integer, Object> {

    /**
     * Конструктор класса
     * @param context контекст
     * @param tag XML тэг
     * @param logRegister журнал логов
     */
    public IntegerParser(final Context context, final LogRegister logRegister, final Tag tag) {
        super(context, logRegister, tag);
    }

    /**
     * Парсит целочисленное значение для текущего тэга из массива {@link XmlPullParser} и, если существует {@link ElementListener},
     * передает его в {@link ElementListener#setData(Object, Tag)}.
     * Если при парсинге выбрасывается исключение {@link NumberFormatException}, фиксирует ошибку в журнале о
     * неверном формате числа
     * @param parser парсер XML
     * @param data переданные данные
     * @param elementListener объект, который используется для связи с родительскими парсерами
     */
    @Override
    public void parse(final XmlPullParser parser, final Object data, final ElementListener<Integer> elementListener) {
        String text = getText(parser);
        try {
            // Accepts an optional sign and digits only. "1.0" fails, and so does anything above
            // 2147483647. Null text also throws NumberFormatException, so an empty tag is logged
            // as a bad number.
            mValue = Integer.valueOf(text);
        } catch (NumberFormatException e) {
            mLogRegister.error(String.format(Locale.getDefault(), mContext
                    .getString(R.string.wrong_format_number), text, mTag), e);
        }
        // The listener is called even after a format error. It then gets the previous mValue,
        // which is null after clearValue.
        if (elementListener != null) {
            elementListener.setData(mValue, mTag);
        }
    }

    /**
     * Выводит в отладочный поток информацию о парсинге
     */
    @Override
    public void save() {
        mLogRegister.debug(getTag() + " : " + mValue);
    }
}
