package kz.bravevan.agent.db.models;

/**
 * Model identified by its code, kept in the cache maps of {@link kz.bravevan.agent.db.CacheDao}.
 */
public abstract class CacheableModel<ID> {

    /**
     * Key for CacheDao's maps. It must not change while the model is cached.
     */
    public abstract ID getCode();

}
