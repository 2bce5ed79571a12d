/*
 * Empty marker interface implemented by MediaResource and StringResource.
 */
package com.velmenix.pulse;

public interface AdResource {
}
