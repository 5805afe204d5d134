/*
 * Parses the header element of an incoming data file and applies it to the device. The constructor
 * registers one child parser per header field and per data section in the shared mStorage.
 * ComplicateParser.parse then walks the children and passes this object as the listener to each
 * one. setData reacts only to the agent UID: it can pause parsing to ask the user, then either
 * wipe the database or abort the load. After all children are read, afterParse copies the field
 * values into the default SharedPreferences before ComplicateParser clears them.
 */
package kz.bravevan.agent.load.xml.parsers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.Date;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.exceptions.AAException;
import kz.bravevan.agent.load.xml.ChangeAgent;
import kz.bravevan.agent.load.xml.FinishLoading;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.cashbox.CashBoxesParser;
import kz.bravevan.agent.load.xml.parsers.nomenclature.NomenclaturesParser;
import kz.bravevan.agent.load.xml.parsers.partner.PartnersParser;
import kz.bravevan.agent.load.xml.parsers.plan.PlanFactParser;
import kz.bravevan.agent.load.xml.parsers.pricetype.PriceTypesParser;
import kz.bravevan.agent.load.xml.parsers.route.RoutesParser;
import kz.bravevan.agent.load.xml.parsers.selling.SellingsParser;
import kz.bravevan.agent.load.xml.parsers.storage.StoragesParser;
import kz.bravevan.agent.load.xml.parsers.unit.UnitsParser;
import kz.bravevan.agent.load.xml.tags.Tag;
import kz.bravevan.agent.load.xml.tags.XMLTag;
import kz.bravevan.agent.utils.Formats;

/**
 * <b>Класс, реализующий парсер Заголовка (Агента)</b>
 *
 */
public class ToMobileParser extends ComplicateParser<Object, Object>
        implements ChangeAgent {

    /**
     * Uid текущего ТП из настроек
     */
    private String mCurrentAgentUID;
    /**
     * Preference default value; when the stored agent code still equals it, setData treats the
     * device as having no agent yet and skips the confirmation.
     */
    private String mDefaultAgentUID;
    /**
     * Состояние смены агента, при установке в true позволяет продолжить загрузку данных
     * и отменяет её в ином случае
     */
    private boolean mIsChangeAgent;

    /**
     * Конструктор класса
     * @param context контекст
     * @param logRegister журнал логов
     * @param tag XML тэг
     */
    public ToMobileParser(final Context context, final LogRegister logRegister, final Tag tag) {
        super(context, logRegister, tag);
        // The stored agent code is read once here, so a change to that preference after
        // construction is not seen by setData.
        mDefaultAgentUID = mContext.getResources().getString(R.string.pref_default);
        mCurrentAgentUID = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString("agent_code", mDefaultAgentUID);
        // A third argument of true marks the tag as required. After the child loop,
        // ComplicateParser.parse throws AAException naming any such tag that requiredButUnused
        // reports. ComplicateParser skips self-closing elements, so an empty element leaves the
        // value null.
        mStorage.put(XMLTag.AGENT.getName(),
                new TextParser(context, logRegister, XMLTag.AGENT), true);
        mStorage.put(XMLTag.AGENT_UID.getName(),
                new TextParser(context, logRegister, XMLTag.AGENT_UID), true);
        mStorage.put(XMLTag.ORGANIZATION.getName(),
                new TextParser(context, logRegister, XMLTag.ORGANIZATION), true);
        mStorage.put(XMLTag.ORGANIZATION_UID.getName(),
                new TextParser(context, logRegister, XMLTag.ORGANIZATION_UID), true);
        mStorage.put(XMLTag.MAIN_STORAGES.getName(),
                new TextParser(context, logRegister, XMLTag.MAIN_STORAGES), true);
        // Main cash box, main price type, change-price, delivery-date, agreements and
        // create-partner are optional. afterParse therefore has to handle a null value for each of
        // them.
        mStorage.put(Tag.MAIN_CASH_BOX.getName(),
                new TextParser(context, logRegister, Tag.MAIN_CASH_BOX), false);
        mStorage.put(XMLTag.MAIN_PRICE_UID.getName(),
                new TextParser(context, logRegister, XMLTag.MAIN_PRICE_UID), false);
        mStorage.put(XMLTag.CURRENCY.getName(),
                new TextParser(context, logRegister, XMLTag.CURRENCY), true);
        mStorage.put(XMLTag.CHANGE_PRICE.getName(),
                new BooleanParser(context, logRegister, XMLTag.CHANGE_PRICE), false);
        mStorage.put(XMLTag.UPLOAD_DATE_TIME.getName(),
                new DateParser(context, Formats.DATE_FORMAT_WITH_TIME, logRegister,
                        XMLTag.UPLOAD_DATE_TIME), true);
        mStorage.put(XMLTag.CHECK_GPS.getName(),
                new BooleanParser(context, logRegister, XMLTag.CHECK_GPS), true);
        mStorage.put(XMLTag.DEFAULT_DELIVERY_DATE.getName(),
                new IntegerParser(context, logRegister, XMLTag.DEFAULT_DELIVERY_DATE), false);
        mStorage.put(XMLTag.USE_AGREEMENT.getName(),
                new BooleanParser(context, logRegister, XMLTag.USE_AGREEMENT), false);
        mStorage.put(XMLTag.CAN_CREATE_PARTNER.getName(),
                new BooleanParser(context, logRegister, XMLTag.CAN_CREATE_PARTNER), false);

        // Section parsers are also called with this object as their listener, but setData ignores
        // every tag except the agent UID.
        mStorage.put(XMLTag.PRICES.getName(), new PriceTypesParser(context, logRegister));
        mStorage.put(XMLTag.UNITS.getName(), new UnitsParser(context, logRegister));
        mStorage.put(XMLTag.STORAGES.getName(), new StoragesParser(context, logRegister));
        mStorage.put(XMLTag.CASH_BOXES.getName(), new CashBoxesParser(context, logRegister));
        mStorage.put(XMLTag.NOMENCLATURES.getName(), new NomenclaturesParser(context, logRegister));
        mStorage.put(XMLTag.PARTNERS.getName(), new PartnersParser(context, logRegister));
        mStorage.put(XMLTag.ROUTES.getName(), new RoutesParser(context, logRegister));
        mStorage.put(XMLTag.ORDERS.getName(), new SellingsParser(context, logRegister));
        mStorage.put(Tag.PLAN_FACT.getName(), new PlanFactParser(context, logRegister));
    }

    /**
     * Ничего не делает: данные заголовка сохраняются в настройках в {@link #afterParse(Object)},
     * в базе данных они не хранятся
     */
    @Override
    public void save() {

    }

    /**
     * Устанавливает состояние смены агента, при установке в true позволяет продолжить загрузку данных
     * и отменяет её в ином случае
     * @see kz.bravevan.agent.load.xml.logs.LogStorage#newAgent(ChangeAgent)
     * @param isChangeAgent true, если пользователь утвердил смену агента, в ином случае false
     */
    @Override
    public void changeAgent(boolean isChangeAgent) {
        // Set by the code answering the prompt posted from setData; setData reads it only after
        // wait() returns.
        mIsChangeAgent = isChangeAgent;
    }

    /**
     * Сохраняет данные заголовка в настройки
     * @param data переданные данные
     */
    @Override
    public void afterParse(final Object data) {
        // Runs only when no read error occurred and every required tag was seen. The required
        // string values and check_gps are written as parsed. The upload date is re-formatted with
        // the same pattern it was parsed with and stored as last_update.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit()
                .putString("agent_name",
                        (String) mStorage.get(XMLTag.AGENT.getName()).getValue())
                .putString("agent_code",
                        (String) mStorage.get(XMLTag.AGENT_UID.getName()).getValue())
                .putString("organization_name",
                        (String) mStorage.get(XMLTag.ORGANIZATION.getName()).getValue())
                .putString("organization_code",
                        (String) mStorage.get(XMLTag.ORGANIZATION_UID.getName()).getValue())
                .putString("main_storage",
                        (String) mStorage.get(XMLTag.MAIN_STORAGES.getName()).getValue())
                .putString("main_cash_box",
                        (String) mStorage.get(Tag.MAIN_CASH_BOX.getName()).getValue())
                .putString("price_type",
                        (String) mStorage.get(XMLTag.MAIN_PRICE_UID.getName()).getValue())
                .putString("currency",
                        (String) mStorage.get(XMLTag.CURRENCY.getName()).getValue())
                .putBoolean("check_gps",
                        (Boolean) mStorage.get(XMLTag.CHECK_GPS.getName()).getValue())
                .putString("last_update",
                        Formats.DATE_FORMAT_WITH_TIME.format((Date) mStorage.get(XMLTag.UPLOAD_DATE_TIME.getName()).getValue()));

        // An absent optional boolean is null and is stored as false. For example, no change-price
        // element gives change_price = false.
        Boolean changePrice =
                (Boolean) mStorage.get(XMLTag.CHANGE_PRICE.getName()).getValue();
        editor.putBoolean("change_price",
                changePrice != null && changePrice);
        Boolean createPartner = (Boolean) mStorage.get(XMLTag.CAN_CREATE_PARTNER.getName()).getValue();
        editor.putBoolean("key_can_create_partner",
                createPartner != null && createPartner);

        // Same rule as above: use_agreements falls back to false when the tag was absent.
        ElementParser useAgreement = mStorage.get(XMLTag.USE_AGREEMENT.getName());
        if (useAgreement.getValue() != null) {
            editor.putBoolean("use_agreements", (Boolean) useAgreement.getValue());
        } else editor.putBoolean("use_agreements", false);

        // Falls back to 1 when the element is absent, or when IntegerParser logged a format error
        // and left the cleared value null.
        Integer defaultDeliveryDate =
                (Integer) mStorage.get(XMLTag.DEFAULT_DELIVERY_DATE.getName()).getValue();
        if (defaultDeliveryDate != null) {
            editor.putInt("default_delivery_date", defaultDeliveryDate);
        } else editor.putInt("default_delivery_date", 1);

        // All values must be read before this method returns, because ComplicateParser nulls every
        // child value right afterwards.
        editor.apply();
    }

    /**
     * Устанавливает значения для тэгов. При смене Uid агента ожидает решения пользователя:
     * при подтверждении очищает базу данных, иначе прерывает загрузку
     * @param value устанавливаемое значение
     * @param tag реквизит, для которого устанавливается значение (при загрузке необходимое Uid-значение)
     */
    @Override
    public void setData(final Object value, final Tag tag) {
        // The agent UID is checked here, as soon as its element is parsed, rather than in
        // afterParse. This way any wipe happens before sections that follow it in the file are
        // loaded.
        if (XMLTag.AGENT_UID.equals(tag)) {
            // A UID element with no text yields an AAException with the empty-element message.
            if (value == null)
                throw new AAException(emptyTag(tag));
            String newUid = (String) value;
            // Examples: stored default, new "B" means no prompt (first load); stored "A", new "A"
            // means no prompt; stored "A", new "B" means the user is asked.
            if (!mCurrentAgentUID.equals(mDefaultAgentUID) && !mCurrentAgentUID
                    .equals(newUid)) {
                // Posts the confirmation dialog to the UI thread with this parser as the
                // ChangeAgent callback; the parsing thread then blocks below.
                mLogRegister.newAgent(this);
                synchronized (this) {
                    try {
                        // A single wait with no timeout: it returns when this object is notified
                        // or spuriously. An interrupt is swallowed, and parsing continues with
                        // whatever mIsChangeAgent holds.
                        wait();
                    } catch (InterruptedException ignored) {
                    }
                }
                if (mIsChangeAgent) {
                    // Confirmed change: existing data is cleared, so the new agent's sections load
                    // into an empty database.
                    DBHelper.getInstance(mContext).clearData();
                } else {
                    // Declined change: FinishLoading propagates out of parse, so afterParse never
                    // runs and the stored preferences stay as they were.
                    throw new FinishLoading();
                }
            }
        }
    }

    /**
     * Действие или вычисление, которое будет вызвано до начала парсинга
     * @param data передаваемые данные из XML
     */
    @Override
    public void beforeParse(final Object data) {

    }
}
