/*
 * Gives readable, nested names to the flat set of Tag values that the XML loader matches against.
 * Each nested interface gathers the Tag constants that share one name prefix, such as
 * NOMENCLATURES_NOMENCLATURE_ or PARTNERS_PARTNER_, so a lookup reads like a path, as in
 * XMLTag.Partner.Outlet.Attributes.UID. Every constant simply aliases an existing Tag value, so
 * the interfaces hold no state and no logic.
 */
package kz.bravevan.agent.load.xml.tags;

/**
 * Interface fields are implicitly public static final, so XMLTag.AGENT is the very same object as
 * Tag.AGENT and compares equal with ==. A class that implements XMLTag can also use these names
 * without qualifying them.
 */
public interface XMLTag {

    /**
     * These top-level constants alias the Tag values whose names carry no parent prefix; child
     * values are reached through the nested interfaces further down.
     */
    Tag TO_MOBILE = Tag.TO_MOBILE;
    Tag AGENT_UID = Tag.AGENT_UID;
    Tag ORGANIZATION_UID = Tag.ORGANIZATION_UID;
    Tag ORGANIZATION = Tag.ORGANIZATION;
    Tag AGENT = Tag.AGENT;
    Tag CURRENCY = Tag.CURRENCY;
    Tag CHANGE_PRICE = Tag.CHANGE_PRICE;
    Tag MAIN_STORAGES = Tag.MAIN_STORAGES;
    Tag MAIN_CASH_BOX = Tag.MAIN_CASH_BOX;
    Tag MAIN_PRICE_UID = Tag.MAIN_PRICE_UID;
    Tag UPLOAD_DATE_TIME = Tag.UPLOAD_DATE_TIME;
    Tag CHECK_GPS = Tag.CHECK_GPS;
    Tag DEFAULT_DELIVERY_DATE = Tag.DEFAULT_DELIVERY_DATE;
    Tag USE_AGREEMENT = Tag.USE_AGREEMENT;
    Tag CAN_CREATE_PARTNER = Tag.CAN_CREATE_PARTNER;
    Tag NOMENCLATURES = Tag.NOMENCLATURES;
    Tag STORAGES = Tag.STORAGES;
    Tag CASH_BOXES = Tag.CASH_BOXES;
    Tag PARTNERS = Tag.PARTNERS;
    Tag UNITS = Tag.UNITS;
    Tag PRICES = Tag.PRICES;
    Tag ROUTES = Tag.ROUTES;
    Tag CONFIRMED_DOCUMENTS = Tag.CONFIRMED_DOCUMENTS;
    Tag ORDERS = Tag.ORDERS;
    Tag PLAN_FACT = Tag.PLAN_FACT;

    /**
     * PRICES, UNITS, STORAGES_BALANCE and PHOTOS here are container values; what sits inside each
     * container is found in the nested interface with the matching name (Prices, Units,
     * StoragesBalance, Photos).
     */
    interface Nomenclature {
        Tag NOMENCLATURE = Tag.NOMENCLATURES_NOMENCLATURE;
        Tag UID = Tag.NOMENCLATURES_NOMENCLATURE_UID;
        Tag NAME = Tag.NOMENCLATURES_NOMENCLATURE_NAME;
        Tag IS_DIRECTORY = Tag.NOMENCLATURES_NOMENCLATURE_IS_DIRECTORY;
        Tag MAIN_UNIT_UID = Tag.NOMENCLATURES_NOMENCLATURE_MAIN_UNIT_UID;
        Tag PARENT_UID = Tag.NOMENCLATURES_NOMENCLATURE_PARENT_UID;
        Tag BALANCE = Tag.NOMENCLATURES_NOMENCLATURE_BALANCE;
        Tag PRICE = Tag.NOMENCLATURES_NOMENCLATURE_PRICE;
        Tag PRICES = Tag.NOMENCLATURES_NOMENCLATURE_PRICES;
        Tag UNITS = Tag.NOMENCLATURES_NOMENCLATURE_UNITS;
        Tag STORAGES_BALANCE = Tag.NOMENCLATURES_NOMENCLATURE_STORAGES_BALANCE;
        Tag PHOTOS = Tag.NOMENCLATURES_NOMENCLATURE_PHOTOS;


        interface Photos {
            Tag PHOTO = Tag.NOMENCLATURES_NOMENCLATURE_PHOTOS_PHOTO;

            /**
             * Each Attributes interface holds the values that belong to the one element constant
             * next to it, keeping them apart from the constants for child elements.
             */
            interface Attributes {
                Tag UID = Tag.NOMENCLATURES_NOMENCLATURE_PHOTOS_PHOTO_UID;
            }
        }


        interface StoragesBalance {
            Tag STORAGES_BALANCE = Tag.NOMENCLATURES_NOMENCLATURE_STORAGES_BALANCE_STORAGE_BALANCE;

            interface Attributes {
                Tag UID = Tag.NOMENCLATURES_NOMENCLATURE_STORAGES_BALANCE_STORAGE_BALANCE_UID;
            }
        }

        interface Units {
            Tag UNIT = Tag.NOMENCLATURES_NOMENCLATURE_UNITS_UNIT;

            interface Attributes {
                Tag COEFFICIENT = Tag.NOMENCLATURES_NOMENCLATURE_UNITS_UNIT_COEFFICIENT;
            }
        }

        interface Prices {
            Tag PRICE = Tag.NOMENCLATURES_NOMENCLATURE_PRICES_PRICE;

            interface Attributes {
                Tag UID = Tag.NOMENCLATURES_NOMENCLATURE_PRICES_PRICE_UID;
            }
        }
    }

    interface Storage {
        Tag STORAGE = Tag.STORAGES_STORAGE;

        interface Attributes {
            Tag UID = Tag.STORAGES_STORAGE_UID;
        }
    }

    /**
     * CASH_BOX is bound to Tag.CASH_BOX, while Attributes.UID below uses the CASHES_BOXES-style
     * CASH_BOXES_CASH_BOX_ prefix, so the two follow different Tag names and must be kept in step
     * separately.
     */
    interface CashBox {
        Tag CASH_BOX = Tag.CASH_BOX;

        interface Attributes {
            Tag UID = Tag.CASH_BOXES_CASH_BOX_UID;
        }
    }

    interface Partner {
        Tag PARTNER = Tag.PARTNERS_PARTNER;
        Tag UID = Tag.PARTNERS_PARTNER_UID;
        Tag NAME = Tag.PARTNERS_PARTNER_NAME;
        Tag PHONE = Tag.PARTNERS_PARTNER_PHONE;
        Tag ADDRESS = Tag.PARTNERS_PARTNER_ADDRESS;
        Tag DEBT = Tag.PARTNERS_PARTNER_DEBT;
        Tag PRICE_UID = Tag.PARTNERS_PARTNER_PRICE_UID;
        Tag CONTRACT_UID = Tag.PARTNERS_PARTNER_CONTRACT_UID;
        Tag OUTLET_UID = Tag.PARTNERS_PARTNER_OUTLET_UID;
        Tag AGREEMENT_UID = Tag.PARTNERS_PARTNER_AGREEMENT_UID;
        Tag CONTRACTS = Tag.PARTNERS_PARTNER_CONTRACTS;
        Tag AGREEMENTS = Tag.PARTNERS_PARTNER_AGREEMENTS;
        Tag OUTLETS = Tag.PARTNERS_PARTNER_OUTLETS;

        /**
         * Contract, Agreement and Outlet follow the same pattern as the top-level groups: one
         * element constant plus an Attributes interface.
         */
        interface Contract {
            Tag CONTRACT = Tag.PARTNERS_PARTNER_CONTRACTS_CONTRACT;

            interface Attributes {
                Tag UID = Tag.PARTNERS_PARTNER_CONTRACTS_CONTRACT_UID;
                Tag CONTRACT_DEBT = Tag.PARTNERS_PARTNER_CONTRACTS_CONTRACT_DEBT;
            }
        }

        interface Agreement {
            Tag AGREEMENT = Tag.PARTNERS_PARTNER_AGREEMENTS_AGREEMENT;

            interface Attributes {
                /**
                 * This UID is bound to Tag.PARTNERS_PARTNER_AGREEMENTS_CONTRACT_UID, so a change
                 * to that Tag value affects agreement lookups through this alias.
                 */
                Tag UID = Tag.PARTNERS_PARTNER_AGREEMENTS_CONTRACT_UID;
            }
        }

        interface Outlet {
            Tag OUTLET = Tag.PARTNERS_PARTNER_OUTLETS_OUTLET;

            interface Attributes {
                Tag UID = Tag.PARTNERS_PARTNER_OUTLETS_OUTLET_UID;
                Tag OUTLET_LATITUDE = Tag.PARTNERS_PARTNER_OUTLETS_OUTLET_OUTLET_LATITUDE;
                Tag OUTLET_LONGITUDE = Tag.PARTNERS_PARTNER_OUTLETS_OUTLET_OUTLET_LONGITUDE;
            }
        }
    }

    interface Unit {
        Tag UNIT = Tag.UNITS_UNIT;

        interface Attributes {
            Tag UID = Tag.UNITS_UNIT_UID;
        }
    }

    interface Price {
        Tag PRICE = Tag.PRICES_PRICE;

        interface Attributes {
            Tag UID = Tag.PRICES_PRICE_UID;
        }
    }

    /**
     * Route has no Attributes interface; all four of its constants sit at one level. PARTNER and
     * PARTNER_OUTLET are bound to the _UID Tag values.
     */
    interface Route {
        Tag ROUTE = Tag.ROUTES_ROUTE;
        Tag DATE = Tag.ROUTES_ROUTE_DATE;
        Tag PARTNER = Tag.ROUTES_ROUTE_PARTNER_UID;
        Tag PARTNER_OUTLET = Tag.ROUTES_ROUTE_PARTNER_OUTLET_UID;
    }

    interface ConfirmedDocument {
        Tag CONFIRMED_DOCUMENT = Tag.CONFIRMED_DOCUMENTS_CONFIRMED_DOCUMENT;
        Tag ORDER_ID = Tag.CONFIRMED_DOCUMENTS_CONFIRMED_DOCUMENT_ORDER_ID;
        Tag UID = Tag.CONFIRMED_DOCUMENTS_CONFIRMED_DOCUMENT_UID;
        Tag STATUS = Tag.CONFIRMED_DOCUMENTS_CONFIRMED_DOCUMENT_STATUS;
        Tag DATE_OF_SHIPMENT = Tag.CONFIRMED_DOCUMENTS_CONFIRMED_DOCUMENT_DATE_OF_SHIPMENT;
        Tag DOCUMENT_TITLE = Tag.CONFIRMED_DOCUMENTS_CONFIRMED_DOCUMENT_DOCUMENT_TITLE;
    }

    interface Order {
        Tag ORDER = Tag.ORDERS_ORDER;
        Tag SELLING_ID = Tag.ORDERS_ORDER_SELLING_ID;
        Tag ORDER_ID = Tag.ORDERS_ORDER_ORDER_ID;
        Tag DATE = Tag.ORDERS_ORDER_DATE;
        Tag NOMENCLATURES = Tag.ORDERS_ORDER_NOMENCLATURES;

        /**
         * This interface has the same simple name as the top-level XMLTag.Nomenclature, so write
         * Order.Nomenclature where both are visible; otherwise an unqualified Nomenclature
         * resolves to the top-level group.
         */
        interface Nomenclature {
            Tag NOMENCLATURE = Tag.ORDERS_ORDER_NOMENCLATURES_NOMENCLATURE;
            Tag UID = Tag.ORDERS_ORDER_NOMENCLATURES_NOMENCLATURE_UID;
            Tag UNIT_UID = Tag.ORDERS_ORDER_NOMENCLATURES_NOMENCLATURE_UNIT_UID;
            Tag COUNT = Tag.ORDERS_ORDER_NOMENCLATURES_NOMENCLATURE_COUNT;
            Tag SUM = Tag.ORDERS_ORDER_NOMENCLATURES_NOMENCLATURE_SUM;
        }
    }

    /**
     * Unlike the other groups, PlanFact uses the full Tag names as its constant names. It is
     * nested as Plan, then OnlySumPlan, then Month, following the PLAN_FACT_ prefixes.
     */
    interface PlanFact {
        Tag PLAN_FACT_MAIN_PLAN_TYPE = Tag.PLAN_FACT_MAIN_PLAN_TYPE;
        Tag PLAN_FACT_PLANS = Tag.PLAN_FACT_PLANS;

        interface Plan {
            Tag PLAN_FACT_PLANS_ONLY_SUM_PLAN = Tag.PLAN_FACT_PLANS_ONLY_SUM_PLAN;

            interface OnlySumPlan {
                Tag PLAN_FACT_PLANS_MONTH = Tag.PLAN_FACT_PLANS_MONTH;

                /**
                 * These four are the leaf values under PLAN_FACT_PLANS_MONTH: the period and the
                 * month, day and fact sums.
                 */
                interface Month {
                    Tag PLAN_FACT_PLANS_MONTH_PLAN_PERIOD = Tag.PLAN_FACT_PLANS_MONTH_PLAN_PERIOD;
                    Tag PLAN_FACT_PLANS_MONTH_PLAN_SUM_MONTH = Tag.PLAN_FACT_PLANS_MONTH_PLAN_SUM_MONTH;
                    Tag PLAN_FACT_PLANS_MONTH_PLAN_SUM_DAY = Tag.PLAN_FACT_PLANS_MONTH_PLAN_SUM_DAY;
                    Tag PLAN_FACT_PLANS_MONTH_PLAN_SUM_FACT = Tag.PLAN_FACT_PLANS_MONTH_PLAN_SUM_FACT;
                }
            }
        }
    }
}
