/*
 * Empty marker interface that the order product and payment order popup callbacks extend.
 */
package kz.bravevan.agent.callbacks;

public interface PopupCallback {
}
