// Stand-in for the Atlas GraphQL server (part of the backend stand-in, BackendServer): it runs the
// operation named by operationName with its variables against the state seeded under "atlas" in
// seed.json. It knows the app's operations by name and parses no GraphQL.
package stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.util.UUID

class Atlas(seed: JsonObject?, private val gson: Gson) {
    private val tenants: JsonArray = seed?.getAsJsonArray("tenants") ?: JsonArray()
    private val mobileTenants: JsonObject = seed?.getAsJsonObject("mobileTenants") ?: JsonObject()
    private val groups: JsonArray = seed?.getAsJsonArray("groups") ?: JsonArray()
    /** Visitors, the group members, as the operations return them. */
    val visitors: JsonArray = seed?.getAsJsonArray("visitors") ?: JsonArray()
    /** Access events as added, in order. */
    val accessEvents: MutableList<JsonObject> = mutableListOf()

    /** The response body for one request of the mobile that signed it. */
    fun run(request: JsonObject, mobileId: String): String {
        val variables = request.getAsJsonObject("variables") ?: JsonObject()
        val data = JsonObject()
        when (request["operationName"]?.asString) {
            "GetTenants" -> data.add("getTenants", tenants)
            "GetMobileTenants" -> data.add("getCurrentMobileUser", JsonObject().apply {
                addProperty("mobileId", variables["mobileId"].asString)
                add("tenants", mobileTenants[variables["mobileId"].asString] ?: JsonArray())
            })
            "GetCurrentTenant" -> data.add("getCurrentTenant", currentTenant(mobileId))
            "GetVisitorGroups" -> data.add("getVisitorGroupsForTenant", visitorGroups(variables["filter"]))
            "GetVisitorById" -> data.add("getVisitorById", visitors.firstOrNull { it["id"] == variables["id"] }
                ?: return error("Visitor ${variables["id"]} not found"))
            "AddUserToGroup" -> data.add("setVisitor", setVisitor(variables) ?: return error("Unknown visitor group"))
            "EventMutation" -> data.add("addAccessEvent", JsonObject().apply {
                addProperty("id", UUID.randomUUID().toString())
                synchronized(accessEvents) { accessEvents += variables.deepCopy().apply { addProperty("mobileId", mobileId) } }
            })
            else -> return error("Unknown operation ${request["operationName"]}")
        }
        return gson.toJson(mapOf("data" to data))
    }

    fun error(message: String): String = gson.toJson(mapOf("data" to null, "errors" to listOf(mapOf("message" to message))))

    private fun currentTenant(mobileId: String): JsonElement {
        val tenantId = mobileTenants[mobileId]?.asJsonArray?.firstOrNull()?.asJsonObject?.get("tenantId") ?: return JsonNull.INSTANCE
        val tenant = tenants.first { it.asJsonObject["tenantId"] == tenantId }.asJsonObject
        return JsonObject().apply {
            add("tenantId", tenantId)
            add("name", tenant["name"])
        }
    }

    private operator fun JsonElement.get(name: String): JsonElement? = asJsonObject[name]

    /** The groups the filter names, each with the visitors who hold a membership of it. */
    private fun visitorGroups(filter: JsonElement?): JsonArray {
        val type = filter?.takeIf { it.isJsonObject }?.asJsonObject?.get("type")?.asString
        return JsonArray().apply {
            groups.filter { type == null || it["type"]?.asString == type }.forEach { group ->
                add(group.deepCopy().asJsonObject.apply {
                    remove("type")
                    add("members", JsonArray().apply {
                        visitors.filter { visitor -> memberships(visitor).any { it["visitorGroup"]!!["id"] == group["id"] } }.forEach { add(it) }
                    })
                })
            }
        }
    }

    private fun memberships(visitor: JsonElement): List<JsonElement> = visitor["visitorGroupMembership"]!!.asJsonArray.toList()

    /** Creates or updates the visitor with this email; its memberships become the ones given (none removes it from its groups). */
    private fun setVisitor(variables: JsonObject): JsonObject? {
        val memberships = JsonArray()
        variables["visitorGroupMembership"]?.takeIf { it.isJsonArray }?.asJsonArray?.forEach { input ->
            val group = groups.firstOrNull { it["externalRef"] == input["visitorGroupExternalRef"] } ?: return null
            memberships.add(JsonObject().apply {
                add("visitorGroup", JsonObject().apply { listOf("id", "name", "tenantId").forEach { add(it, group[it]) } })
                add("role", input["role"])
            })
        }
        val visitor = synchronized(visitors) {
            visitors.firstOrNull { it["email"] == variables["email"] }?.asJsonObject
                ?: JsonObject().apply {
                    addProperty("id", "visitor-" + UUID.randomUUID())
                    add("email", variables["email"])
                    add("mobileDevices", JsonArray())
                    visitors.add(this)
                }
        }
        visitor.add("name", variables["name"])
        visitor.add("expirationDate", variables["expirationDate"] ?: JsonNull.INSTANCE)
        visitor.add("visitorGroupMembership", memberships)
        return visitor
    }
}
