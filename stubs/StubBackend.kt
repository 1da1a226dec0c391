/*
 * REPLACEMENT BACKEND, not the app: a small working stand-in for the server that the app calls
 * (contract: data/remote/LorratecApiService.kt and the models in data/model). JDK HttpServer + Moshi,
 * state in memory, seeded from stubs/data (survey 1 and the ADMIN account). Tests start it on
 * 127.0.0.1 with port 0 and point the app at it with NetworkClient.updateBaseUrl; it also runs on
 * its own (see README): `main(port)`.
 */
package stubs

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.Instant
import java.time.LocalDate
import java.util.UUID
import kotlin.math.roundToInt

typealias Json = MutableMap<String, Any?>

class StubBackend(port: Int = 0, dataDir: File = File("stubs/data")) {
    class HttpError(val code: Int, message: String) : Exception(message)

    private val json = Moshi.Builder().build().adapter(Any::class.java).serializeNulls()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** Parses JSON; whole numbers come back as Long (Moshi reads every number as Double). */
    private fun parse(text: String): Any? = whole(json.fromJson(text))

    @Suppress("UNCHECKED_CAST")
    private fun whole(v: Any?): Any? = when (v) {
        is Double -> if (v % 1.0 == 0.0) v.toLong() else v
        is Map<*, *> -> (v as Map<String, Any?>).mapValuesTo(mutableMapOf()) { whole(it.value) }
        is List<*> -> v.mapTo(mutableListOf(), ::whole)
        else -> v
    }

    @Suppress("UNCHECKED_CAST")
    private val survey: Json = parse(File(dataDir, "survey1.json").readText()) as Json
    @Suppress("UNCHECKED_CAST")
    private val users: MutableList<Json> = (parse(File(dataDir, "users.json").readText()) as List<Json>).toMutableList()
    /** Stored submissions; each keeps the answers as received under "answers_given". */
    val submissions = mutableListOf<Json>()
    private val tokens = mutableMapOf<String, Long>()
    private var nextSubmissionId = 1L

    /** When true every call answers 503, as a server that is down. */
    @Volatile var failing = false

    val url: String get() = "http://127.0.0.1:${server.address.port}/api/"

    init {
        recomputeTotals()
        server.createContext("/api/") { ex -> handle(ex) }
    }

    fun start(): StubBackend = apply { server.start() }
    fun stop() = server.stop(0)

    // ── helpers ──────────────────────────────────────────────────────────────
    private fun sha256(s: String) = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
    private fun num(v: Any?): Double = (v as? Number)?.toDouble() ?: (v as? String)?.toDoubleOrNull() ?: 0.0
    private fun long(v: Any?): Long = num(v).toLong()
    private fun round1(d: Double) = (d * 10).roundToInt() / 10.0
    private fun ok(data: Any?) = 200 to mutableMapOf("success" to true, "data" to data, "error" to null)
    private fun fail(code: Int, msg: String): Nothing = throw HttpError(code, msg)

    @Suppress("UNCHECKED_CAST")
    private fun sections() = survey["sections"] as MutableList<Json>
    @Suppress("UNCHECKED_CAST")
    private fun questions(section: Json) = section["questions"] as MutableList<Json>
    private fun allQuestions() = sections().flatMap { questions(it) }
    @Suppress("UNCHECKED_CAST")
    private fun options(q: Json) = (q["options"] as? List<Json>).orEmpty()
    private fun correctKey(q: Json) = options(q).firstOrNull { it["is_correct"] == true }?.get("option_key") as String?

    private fun recomputeTotals() {
        val total = allQuestions().filter { it["type"] == "SINGLE_CHOICE" }.sumOf { long(it["points"]) }
        survey["total_points"] = total
        survey["passing_score"] = Math.ceil(total * 0.6).toLong()
    }

    fun band(pct: Double) = when {
        pct >= 80 -> "STRONG"
        pct >= 60 -> "SATISFACTORY"
        pct >= 40 -> "NEEDS_REINFORCEMENT"
        else -> "NEEDS_INTENSIVE_SUPPORT"
    }

    private fun publicUser(u: Json): Json = u.filterKeys { it != "password_sha256" }.toMutableMap()

    private fun caller(ex: HttpExchange): Json {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val id = tokens[token] ?: fail(401, "Sign in first")
        return users.firstOrNull { long(it["id"]) == id } ?: fail(401, "Unknown user")
    }

    private fun manager(ex: HttpExchange): Json = caller(ex).also {
        if (it["role"] != "ADMIN" && it["role"] != "USER_MANAGER") fail(403, "Only ADMIN or USER_MANAGER may do this")
    }

    private fun session(user: Json): Json {
        val token = UUID.randomUUID().toString()
        tokens[token] = long(user["id"])
        return mutableMapOf("user" to publicUser(user), "token" to token)
    }

    // ── routing ──────────────────────────────────────────────────────────────
    private fun handle(ex: HttpExchange) {
        val (code, body) = try {
            if (failing) fail(503, "Service unavailable")
            val path = ex.requestURI.rawPath.removePrefix("/api/").trimEnd('/').split("/").map { URLDecoder.decode(it, "UTF-8") }
            val text = ex.requestBody.readBytes().decodeToString()
            @Suppress("UNCHECKED_CAST")
            val input = (if (text.isBlank()) null else parse(text) as? Json) ?: mutableMapOf()
            val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            route(ex, ex.requestMethod, path, input, query)
        } catch (e: HttpError) {
            e.code to mutableMapOf<String, Any?>("success" to false, "data" to null, "error" to e.message)
        } catch (e: Exception) {
            400 to mutableMapOf<String, Any?>("success" to false, "data" to null, "error" to (e.message ?: e.toString()))
        }
        val bytes = json.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    @Synchronized
    private fun route(ex: HttpExchange, method: String, p: List<String>, input: Json, query: Map<String, String>): Pair<Int, Any?> =
        when {
            method == "GET" && p == listOf("health") -> 200 to mapOf("status" to "ok", "time" to Instant.now().toString())
            method == "POST" && p == listOf("auth", "signup") -> signUp(input)
            method == "POST" && p == listOf("auth", "signin") -> signIn(input)
            method == "GET" && p == listOf("auth", "users") -> { manager(ex); ok(users.map(::publicUser)) }
            method == "PATCH" && p.size == 4 && p[0] == "auth" && p[3] == "role" -> { manager(ex); changeRole(long(p[2]), input) }
            method == "DELETE" && p.size == 3 && p[0] == "auth" && p[1] == "users" -> { manager(ex); deleteUser(long(p[2])) }
            method == "GET" && p == listOf("surveys") -> ok(listOf(survey))
            method == "GET" && p.size == 2 && p[0] == "surveys" ->
                if (long(p[1]) == long(survey["id"])) ok(survey) else fail(404, "Survey not found")
            method == "POST" && p == listOf("submissions") -> { caller(ex); submit(input) }
            method == "GET" && p == listOf("submissions") -> listSubmissions(caller(ex), query)
            method == "DELETE" && p.size == 2 && p[0] == "submissions" -> { manager(ex); deleteSubmission(long(p[1])) }
            method == "PATCH" && p.size == 3 && p[0] == "submissions" && p[2] == "approve" -> { manager(ex); approve(long(p[1]), input) }
            method == "PATCH" && p.size == 3 && p[0] == "submissions" && p[2] == "reject" -> { manager(ex); reject(long(p[1]), input) }
            method == "GET" && p.size == 3 && p[0] == "submissions" && p[2] == "certificate" -> { caller(ex); certificate(long(p[1])) }
            method == "GET" && p.size == 3 && p[0] == "certificates" && p[1] == "participant" -> {
                caller(ex); 200 to mapOf("data" to submissions.filter { it["participant_code"] == p[2] && it["certificate"] != null }.map { it["certificate"] })
            }
            method == "GET" && p.size == 2 && p[0] == "questions" -> ok(findQuestion(long(p[1])).second)
            method == "PUT" && p.size == 2 && p[0] == "questions" -> { manager(ex); ok(writeQuestion(findQuestion(long(p[1])).second, input)) }
            method == "DELETE" && p.size == 2 && p[0] == "questions" -> { manager(ex); deleteQuestion(long(p[1])) }
            method == "POST" && p.size == 3 && p[0] == "sections" && p[2] == "questions" -> { manager(ex); createQuestion(long(p[1]), input) }
            method == "GET" && p.size == 2 && p[0] == "analytics" -> { caller(ex); ok(analytics()) }
            else -> fail(404, "No route for $method /${p.joinToString("/")}")
        }

    // ── users ────────────────────────────────────────────────────────────────
    private fun signUp(input: Json): Pair<Int, Any?> {
        val username = (input["username"] as? String)?.trim().orEmpty()
        val password = input["password"] as? String ?: ""
        val fullName = (input["fullName"] as? String)?.trim().orEmpty()
        if (username.isEmpty() || password.length < 4 || fullName.isEmpty()) fail(400, "Username, full name and a password of 4 or more characters are required")
        if (users.any { it["username"] == username }) fail(409, "Username already taken")
        // Privileged roles are given by an ADMIN or USER_MANAGER, never taken at sign-up.
        val role = (input["role"] as? String)?.takeUnless { it == "ADMIN" || it == "USER_MANAGER" } ?: "EXAMINEE"
        val user: Json = mutableMapOf(
            "id" to (users.maxOfOrNull { long(it["id"]) } ?: 0L) + 1, "username" to username, "full_name" to fullName,
            "role" to role, "participant_code" to input["participantCode"], "wereda_kebele" to input["weredaKebele"],
            "gender" to input["gender"], "experience_years" to input["experienceYears"], "password_sha256" to sha256(password))
        users += user
        return ok(session(user))
    }

    private fun signIn(input: Json): Pair<Int, Any?> {
        val user = users.firstOrNull { it["username"] == input["username"] }
        if (user == null || user["password_sha256"] != sha256(input["password"] as? String ?: "")) fail(401, "Invalid username or password")
        return ok(session(user))
    }

    private fun changeRole(id: Long, input: Json): Pair<Int, Any?> {
        val role = input["role"] as? String
        if (role !in setOf("ADMIN", "USER_MANAGER", "EXAMINEE")) fail(400, "Unknown role $role")
        val user = users.firstOrNull { long(it["id"]) == id } ?: fail(404, "User not found")
        user["role"] = role
        return ok(publicUser(user))
    }

    private fun deleteUser(id: Long): Pair<Int, Any?> {
        if (!users.removeIf { long(it["id"]) == id }) fail(404, "User not found")
        tokens.values.removeIf { it == id }
        return 200 to mapOf("success" to true, "deleted" to id)
    }

    // ── submissions and certificates ────────────────────────────────────────
    @Suppress("UNCHECKED_CAST")
    private fun submit(input: Json): Pair<Int, Any?> {
        if (long(input["survey_id"]) != long(survey["id"])) fail(400, "Unknown survey")
        val participant = input["participant"] as? Map<String, Any?> ?: fail(400, "participant is required")
        val code = (participant["participant_code"] as? String)?.takeIf { it.isNotBlank() } ?: fail(400, "participant_code is required")
        val testType = input["test_type"] as? String
        if (testType != "PRE" && testType != "POST") fail(400, "test_type must be PRE or POST")
        val answers = (input["answers"] as? List<Map<String, Any?>>).orEmpty().associateBy { long(it["question_id"]) }
        val results = allQuestions().filter { it["type"] == "SINGLE_CHOICE" }.map { q ->
            val selected = answers[long(q["id"])]?.get("selected_option_key") as String?
            val correct = correctKey(q)
            val right = selected != null && selected == correct
            mutableMapOf("question_number" to long(q["question_number"]), "question_id" to long(q["id"]),
                "section_code" to sections().first { long(it["id"]) == long(q["section_id"]) }["code"],
                "score_awarded" to if (right) num(q["points"]) else 0.0, "max_points" to num(q["points"]),
                "is_correct" to right, "selected_option_key" to selected, "correct_option_key" to correct)
        }
        val total = results.sumOf { num(it["score_awarded"]) }
        val max = results.sumOf { num(it["max_points"]) }
        val pct = if (max > 0) round1(total * 100 / max) else 0.0
        val record: Json = mutableMapOf(
            "id" to nextSubmissionId++, "survey_id" to long(survey["id"]), "participant_code" to code,
            "wereda_kebele" to participant["wereda_kebele"], "role" to participant["role"], "gender" to participant["gender"],
            "experience_years" to participant["experience_years"], "test_type" to testType, "total_score" to total,
            "max_score" to max, "score_percentage" to pct, "performance_band" to band(pct),
            "submitted_at" to Instant.now().toString(), "approval_status" to "PENDING", "approved_by" to null,
            "approved_at" to null, "certificate_number" to null, "answers" to results, "certificate" to null,
            "answers_given" to input["answers"])
        submissions += record
        return ok(record.filterKeys { it in RESPONSE_KEYS })
    }

    private fun listSubmissions(user: Json, query: Map<String, String>): Pair<Int, Any?> {
        val isManager = user["role"] == "ADMIN" || user["role"] == "USER_MANAGER"
        val items = submissions.filter { s ->
            (query["survey_id"] == null || long(query["survey_id"]) == long(s["survey_id"])) &&
                (query["test_type"] == null || query["test_type"] == s["test_type"]) &&
                (query["participant_code"] == null || query["participant_code"] == s["participant_code"]) &&
                (isManager || s["participant_code"] == user["participant_code"])
        }
        return ok(items.map { s -> s.filterKeys { it !in setOf("answers", "certificate", "answers_given") } })
    }

    private fun submission(id: Long) = submissions.firstOrNull { long(it["id"]) == id } ?: fail(404, "Submission not found")

    private fun deleteSubmission(id: Long): Pair<Int, Any?> {
        submissions.remove(submission(id))
        return 200 to mapOf("success" to true, "deleted" to id)
    }

    private fun approve(id: Long, input: Json): Pair<Int, Any?> {
        val s = submission(id)
        if (s["certificate"] != null) fail(409, "Certificate already issued")
        val by = (input["approved_by"] as? String)?.takeIf { it.isNotBlank() } ?: fail(400, "approved_by is required")
        val number = "CRVS-CERT-${LocalDate.now().year}-%05d".format(id)
        val owner = users.firstOrNull { it["participant_code"] == s["participant_code"] }
        s["approval_status"] = "APPROVED"; s["approved_by"] = by; s["approved_at"] = Instant.now().toString()
        s["certificate_number"] = number
        s["certificate"] = mutableMapOf(
            "id" to id, "submission_id" to id, "certificate_number" to number, "participant_code" to s["participant_code"],
            "full_name" to (owner?.get("full_name") ?: s["participant_code"]), "wereda_kebele" to s["wereda_kebele"],
            "gender" to (s["gender"] ?: owner?.get("gender")), "role" to s["role"], "test_type" to s["test_type"],
            "score_percentage" to s["score_percentage"], "total_score" to s["total_score"], "max_score" to s["max_score"],
            "performance_band" to s["performance_band"], "issued_by" to by, "issued_at" to LocalDate.now().toString(),
            "proclamation" to "Proclamation No. 1370/2024")
        return 200 to mapOf("success" to true, "data" to s["certificate"])
    }

    private fun reject(id: Long, input: Json): Pair<Int, Any?> {
        val s = submission(id)
        if (s["certificate"] != null) fail(409, "Certificate already issued")
        s["approval_status"] = "REJECTED"; s["rejected_by"] = input["rejected_by"]
        return 200 to mapOf("success" to true, "approval_status" to "REJECTED")
    }

    private fun certificate(id: Long): Pair<Int, Any?> =
        200 to mapOf("success" to true, "data" to (submission(id)["certificate"] ?: fail(404, "No certificate issued yet")))

    // ── questions ────────────────────────────────────────────────────────────
    private fun findQuestion(id: Long): Pair<Json, Json> {
        for (s in sections()) questions(s).firstOrNull { long(it["id"]) == id }?.let { return s to it }
        fail(404, "Question not found")
    }

    /** Takes both key sets that the app sends: question_type/prompt_amharic/... and type/prompt_am/... */
    @Suppress("UNCHECKED_CAST")
    private fun writeQuestion(q: Json, input: Json): Json {
        fun pick(vararg keys: String) = keys.firstNotNullOfOrNull { input[it] }
        pick("question_type", "type")?.let {
            if (it !in setOf("SINGLE_CHOICE", "RATING_SCALE", "TEXT_OPEN", "DEMOGRAPHIC")) fail(400, "Unknown question type $it")
            q["type"] = it
        }
        pick("prompt_amharic", "prompt_am")?.let { q["prompt_am"] = it }
        pick("prompt_english", "prompt_en")?.let { q["prompt_en"] = it }
        pick("points")?.let { q["points"] = long(it) }
        if (input.containsKey("rubric_amharic") || input.containsKey("rubric_am")) q["rubric_am"] = pick("rubric_amharic", "rubric_am")
        if (input.containsKey("rubric_english") || input.containsKey("rubric_en")) q["rubric_en"] = pick("rubric_english", "rubric_en")
        (input["options"] as? List<Map<String, Any?>>)?.let { opts ->
            q["options"] = opts.mapIndexed { i, o ->
                mutableMapOf("id" to long(q["id"]) * 100 + i + 1, "question_id" to long(q["id"]),
                    "option_key" to (o["option_key"] ?: ('A' + i).toString()), "label_am" to (o["label_am"] ?: ""),
                    "label_en" to (o["label_en"] ?: ""), "is_correct" to (o["is_correct"] == true),
                    "order_index" to (o["order_index"]?.let(::long) ?: (i + 1L)))
            }
        }
        for (key in listOf("type", "prompt_am", "prompt_en")) if ((q[key] as? String).isNullOrBlank()) fail(400, "$key is required")
        recomputeTotals()
        return q
    }

    private fun createQuestion(sectionId: Long, input: Json): Pair<Int, Any?> {
        val section = sections().firstOrNull { long(it["id"]) == sectionId } ?: fail(404, "Section not found")
        val all = allQuestions()
        val q: Json = mutableMapOf("id" to (all.maxOfOrNull { long(it["id"]) } ?: 0L) + 1, "section_id" to sectionId,
            "question_number" to (all.maxOfOrNull { long(it["question_number"]) } ?: 0L) + 1,
            "order_index" to questions(section).size + 1L, "points" to 1L)
        writeQuestion(q, input)
        questions(section) += q
        return ok(q)
    }

    private fun deleteQuestion(id: Long): Pair<Int, Any?> {
        val (section, q) = findQuestion(id)
        questions(section).remove(q)
        recomputeTotals()
        return 200 to mapOf("success" to true, "deleted" to id)
    }

    // ── analytics ────────────────────────────────────────────────────────────
    @Suppress("UNCHECKED_CAST")
    private fun analytics(): Json {
        val pre = submissions.filter { it["test_type"] == "PRE" }
        val post = submissions.filter { it["test_type"] == "POST" }
        fun avg(list: List<Json>) = if (list.isEmpty()) 0.0 else round1(list.sumOf { num(it["score_percentage"]) } / list.size)
        fun passRate(list: List<Json>) = if (list.isEmpty()) 0.0 else round1(100.0 * list.count { num(it["score_percentage"]) >= 60 } / list.size)
        fun answers(s: Json) = s["answers"] as List<Json>
        fun sectionPct(list: List<Json>, code: Any?): Double {
            val rows = list.flatMap(::answers).filter { it["section_code"] == code }
            val max = rows.sumOf { num(it["max_points"]) }
            return if (max > 0) round1(100 * rows.sumOf { num(it["score_awarded"]) } / max) else 0.0
        }
        fun accuracy(list: List<Json>, number: Long): Int {
            val rows = list.flatMap(::answers).filter { long(it["question_number"]) == number }
            return if (rows.isEmpty()) 0 else (100.0 * rows.count { it["is_correct"] == true } / rows.size).roundToInt()
        }
        val scored = sections().flatMap { s -> questions(s).filter { it["type"] == "SINGLE_CHOICE" }.map { s to it } }
        return mutableMapOf(
            "survey_id" to long(survey["id"]), "total_submissions" to submissions.size,
            "pre_test_count" to pre.size, "post_test_count" to post.size,
            "avg_pre_score" to avg(pre), "avg_post_score" to avg(post), "avg_improvement_delta" to round1(avg(post) - avg(pre)),
            "pass_rate_pre" to passRate(pre).roundToInt(), "pass_rate_post" to passRate(post).roundToInt(),
            "performance_bands" to mapOf(
                "strong" to submissions.count { it["performance_band"] == "STRONG" },
                "satisfactory" to submissions.count { it["performance_band"] == "SATISFACTORY" },
                "needs_reinforcement" to submissions.count { it["performance_band"] == "NEEDS_REINFORCEMENT" },
                "needs_intensive_support" to submissions.count { it["performance_band"] == "NEEDS_INTENSIVE_SUPPORT" }),
            "question_accuracy" to scored.map { (s, q) ->
                val n = long(q["question_number"])
                val all = accuracy(submissions, n)
                mapOf("question_number" to n, "prompt_am" to q["prompt_am"], "prompt_en" to q["prompt_en"], "section_code" to s["code"],
                    "pre_accuracy_pct" to accuracy(pre, n), "post_accuracy_pct" to accuracy(post, n),
                    "needs_revision" to (submissions.isNotEmpty() && all < 60))
            },
            "section_breakdown" to sections().filter { s -> questions(s).any { it["type"] == "SINGLE_CHOICE" } }.map { s ->
                val a = sectionPct(pre, s["code"]); val b = sectionPct(post, s["code"])
                mapOf("code" to s["code"], "title_am" to s["title_am"], "title_en" to s["title_en"],
                    "avg_pre_pct" to a, "avg_post_pct" to b, "delta" to round1(b - a))
            },
            "facility_breakdown" to submissions.groupBy { (it["wereda_kebele"] as? String) ?: "Unspecified" }.map { (facility, list) ->
                mapOf("facility" to facility, "total_submissions" to list.size,
                    "participant_count" to list.map { it["participant_code"] }.distinct().size,
                    "avg_score_pct" to avg(list), "pass_rate_pct" to passRate(list),
                    "certified_count" to list.count { it["certificate"] != null })
            },
            "role_breakdown" to submissions.groupBy { (it["role"] as? String) ?: "Unspecified" }.map { (role, list) ->
                mapOf("role" to role, "total_count" to list.size, "avg_score_pct" to avg(list), "pass_rate_pct" to passRate(list))
            },
            "certification_pipeline" to mapOf(
                "total_eligible" to submissions.count { num(it["score_percentage"]) >= 60 },
                "total_approved" to submissions.count { it["approval_status"] == "APPROVED" },
                "pending_approval" to submissions.count { num(it["score_percentage"]) >= 60 && it["approval_status"] == "PENDING" },
                "needs_reinforcement" to submissions.count { num(it["score_percentage"]) < 60 })
        )
    }

    companion object {
        private val RESPONSE_KEYS = setOf("id", "participant_code", "test_type", "total_score", "max_score",
            "score_percentage", "performance_band", "submitted_at", "answers")
    }
}

/** Runs the replacement backend on its own: `main(port)`, default 8080, on 127.0.0.1. */
fun main(args: Array<String>) {
    val backend = StubBackend(args.firstOrNull()?.toInt() ?: 8080).start()
    println("Replacement backend at ${backend.url} (Ctrl+C stops it)")
}
