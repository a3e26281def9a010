package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.confluent.security.rbac.AccessPolicy;
import io.confluent.security.rbac.Role;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

public class RolesTestUtilsTest {

    @Test
    public void fixturesHoldTheirPolicies() {
        Role admin = RolesTestUtils.SYSTEM_ADMIN_ROLE;
        assertEquals("SystemAdmin", admin.name);
        assertEquals("Cluster", admin.accessPolicy.scope);
        AccessPolicy.ResourceOperations all = admin.accessPolicy.resourceOperations.iterator().next();
        assertEquals("All", all.resourceType);
        assertEquals(Set.of("All"), Set.copyOf(all.operations));

        AccessPolicy owner = RolesTestUtils.RESOURCE_OWNER_ROLE.accessPolicy;
        assertEquals("Resource", owner.scope);
        assertEquals(List.of("Cluster", "Topic", "Group", "TransactionalId", "Connector"),
                     owner.resourceOperations.stream().map(ops -> ops.resourceType).collect(Collectors.toList()));

        Role plain = RolesTestUtils.role("X");
        assertEquals("Cluster", plain.accessPolicy.scope);
        assertTrue(plain.accessPolicy.resourceOperations.isEmpty());
    }

    @Test
    public void isClusterRoleMatchesClusterRolesExactly() {
        assertTrue(RolesTestUtils.isClusterRole("UserAdmin"));
        assertTrue(RolesTestUtils.isClusterRole("Operator"));
        assertFalse(RolesTestUtils.isClusterRole("ResourceOwner"));
        assertFalse(RolesTestUtils.isClusterRole("DeveloperRead"));
        assertFalse(RolesTestUtils.isClusterRole("systemadmin"));
    }
}
