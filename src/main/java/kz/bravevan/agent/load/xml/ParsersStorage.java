package kz.bravevan.agent.load.xml;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import kz.bravevan.agent.load.xml.parsers.ElementParser;

/**
 * Storage of xml parsers to check existing of required element parsers
 */
public class ParsersStorage extends LinkedHashMap<String, ElementParser> {

    private Set<String> used = new HashSet<>();
    /**
     * Filled only by the three-argument put; the inherited put never marks a key required.
     */
    private Set<String> required = new HashSet<>();

    /**
     * Gets parser by key and remembers what parsers were took
     */
    public ElementParser get(String key) {
        // Recorded before the lookup, so a key with no parser still counts as used.
        used.add(key);
        return super.get(key);
    }

    /**
     * Base implementation for put element parser
     * @param key key of parser
     * @param element parser
     * @param isRequired tag if parser required
     * @return base implementation of put
     */
    public ElementParser put(String key, ElementParser element, boolean isRequired) {
        if (isRequired) required.add(key);
        return super.put(key, element);
    }

    /**
     * Gets set of parsers that were required but weren't took
     * @return set of keys of parsers are required but weren't took
     */
    public Set<String> requiredButUnused(){
        // Returns a new set each call; an empty result means every required key was asked for.
        Set<String> unused = new HashSet<>();
        for (String requiredKey : required){
            if (!used.contains(requiredKey)){
                unused.add(requiredKey);
            }
        }

        return unused;
    }
}
