package kz.bravevan.agent.load.xml;

/**
 * Handler for agent change
 */
public interface ChangeAgent {
    /**
     * Single callback; the flag tells the handler whether the agent changed.
     */
    void changeAgent(boolean isChanged);
}
