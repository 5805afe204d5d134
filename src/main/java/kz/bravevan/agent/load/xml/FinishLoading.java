package kz.bravevan.agent.load.xml;

/**
 * Exception for finishing XML parsing
 */
public class FinishLoading extends RuntimeException { }
