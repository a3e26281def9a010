package io.confluent.security.rbac;

import java.util.Collection;

/**
 * The operations a role may perform, per resource type, within a scope such as "Cluster" or
 * "Resource".
 */
public class AccessPolicy {
    public final String scope;
    public final Collection<ResourceOperations> resourceOperations;

    public AccessPolicy(String scope, Collection<ResourceOperations> resourceOperations) {
        this.scope = scope;
        this.resourceOperations = resourceOperations;
    }

    /**
     * The operations allowed on one resource type.
     */
    public static class ResourceOperations {
        public final String resourceType;
        public final Collection<String> operations;

        public ResourceOperations(String resourceType, Collection<String> operations) {
            this.resourceType = resourceType;
            this.operations = operations;
        }
    }
}
