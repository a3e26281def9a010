/*
 * Defines role fixtures for RBAC tests, each a Role name with an AccessPolicy whose scope is
 * "Cluster" or "Resource" and whose ResourceOperations pair a resource type with operation names.
 * The constants are built from the static helpers below, so those helpers fix the shape of every
 * fixture. isClusterRole answers from its own fixed list of names and does not consult the
 * constants.
 */
package utils;

import com.google.common.collect.ImmutableSet;

import io.confluent.security.rbac.AccessPolicy;
import io.confluent.security.rbac.Role;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class RolesTestUtils {
    /**
     * Grants operation "All" on resource type "All" at cluster scope.
     */
    public static final Role SYSTEM_ADMIN_ROLE = role("SystemAdmin",
                                                      clusterPolicy(
                                                              Arrays.asList(resourceOperation("All", ImmutableSet.of("All")))));
    public static final Role SECURITY_ADMIN_ROLE = role("SecurityAdmin",
                                                        clusterPolicy(
                                                                Arrays.asList(resourceOperation("All", ImmutableSet.of("DescribeAccess")))));
    /**
     * Lists Topic and Group with empty operation sets at cluster scope.
     */
    public static final Role CLUSTER_ADMIN_ROLE = role("ClusterAdmin",
                                                       clusterPolicy(
                                                               Arrays.asList(
                                                                       resourceOperation("Topic", Collections.emptySet()),
                                                                       resourceOperation("Group", Collections.emptySet()))));

    /**
     * Resource scope with DescribeAccess and AlterAccess on each of five resource types.
     */
    public static final Role RESOURCE_OWNER_ROLE = role("ResourceOwner", resourcePolicy(
            Arrays.asList(resourceOperation("Cluster", ImmutableSet.of("DescribeAccess", "AlterAccess")),
                          resourceOperation("Topic", ImmutableSet.of("DescribeAccess", "AlterAccess")),
                          resourceOperation("Group", ImmutableSet.of("DescribeAccess", "AlterAccess")),
                          resourceOperation("TransactionalId", ImmutableSet.of("DescribeAccess", "AlterAccess")),
                          resourceOperation("Connector", ImmutableSet.of("DescribeAccess", "AlterAccess"))
            )));

    public static final Role DEVELOPER_READ_ROLE = role("DeveloperRead", resourcePolicy(
            Arrays.asList(resourceOperation("Topic", Collections.emptySet()), resourceOperation("Group", Collections.emptySet()))));


    /**
     * Without a policy argument the role gets cluster scope and no resource operations.
     */
    public static Role role(String roleName) {
        return new Role(roleName, new AccessPolicy("Cluster", Collections.emptyList()));
    }

    public static Role role(String roleName, AccessPolicy accessPolicy) {
        return new Role(roleName, accessPolicy);
    }

    public static AccessPolicy clusterPolicy(Collection<AccessPolicy.ResourceOperations> resourceOperations) {
        return new AccessPolicy("Cluster", resourceOperations);
    }

    public static AccessPolicy resourcePolicy(Collection<AccessPolicy.ResourceOperations> resourceOperations) {
        return new AccessPolicy("Resource", resourceOperations);
    }

    public static AccessPolicy.ResourceOperations resourceOperation(String resourceType,
                                                                    Collection<String> operations) {
        return new AccessPolicy.ResourceOperations(resourceType, operations);
    }

    /**
     * Exact, case-sensitive match against five fixed names, with the set rebuilt on every call.
     * "ResourceOwner" and "DeveloperRead" return false although constants exist for them,
     * "UserAdmin" and "Operator" return true although none exist here, and null returns false.
     */
    public static boolean isClusterRole(String rolename) {
        Set<String> clusterRoles = new HashSet<String>(Arrays.asList("SystemAdmin", "UserAdmin", "SecurityAdmin",
                "Operator", "ClusterAdmin"));
        return clusterRoles.contains(rolename);
    }

}
