package io.confluent.security.rbac;

/**
 * A named role and the access policy it grants.
 */
public class Role {
    public final String name;
    public final AccessPolicy accessPolicy;

    public Role(String name, AccessPolicy accessPolicy) {
        this.name = name;
        this.accessPolicy = accessPolicy;
    }
}
