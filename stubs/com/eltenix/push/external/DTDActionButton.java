package com.eltenix.push.external;

/**
 * Stand-in for the eltenix push API's notification action button; the project reads nothing
 * from it.
 */
public class DTDActionButton {
}
