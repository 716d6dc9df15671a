// Stand-in for the app's server: answers every path of Services/ApiService.kt, GET / and GET /chat/getOnline.php.
//
// Data: the seed file stubs/backend/seed.json, read from the working directory (the module directory, where Maven
// and the README's commands run), else from the class path as backend/seed.json; users, favourites, posts, likes,
// comments, notifications, reports and recovery codes live in memory from there on. Seed paths such as "img/x.png"
// or "watch?v=<id>" get this server's own base URL (http://localhost:<port>/) in front; every GET of /img/... answers
// with the one placeholder picture stubs/backend/placeholder.png, and other GET paths (avatar page, watch, stream and
// sponsor links) with a small HTML page. A password-recovery code is printed on standard output.
// In-process: Backend().start(port) ... stop(), or Backend.shared() (started once on Init().server's port).
// By itself: main(), on the port of Init().server (or the first argument).
package backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.pelvotia.AnimeRoulette.Classes.Init
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.time.LocalDate
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.roundToInt

class Backend {
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null
    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
    private lateinit var seed: Seed
    private var png = ByteArray(0)
    var port = 0
        private set
    val baseUrl get() = "http://localhost:$port/"

    // In-memory state
    private val users = LinkedHashMap<String, UserRec>()
    private val favs = HashMap<String, LinkedHashMap<String, Fav>>()
    private val posts = ArrayList<Post>()
    private val likes = HashMap<String, LinkedHashSet<String>>()
    private val comments = ArrayList<Comment>()
    private val notes = ArrayList<Note>()
    private val codes = HashMap<String, String>()
    private val online = LinkedHashSet<String>()
    private val avatars = HashMap<String, String>()
    private val reports = ArrayList<Map<String, String>>()
    private val ids = IntArray(3) // last user, post and comment ids

    /** Loads the seed and listens on [port] of this machine (0 picks a free port). */
    fun start(port: Int): Backend {
        seed = gson.fromJson(read("seed.json").toString(Charsets.UTF_8), Seed::class.java)
        png = read("placeholder.png")
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        this.port = http.address.port
        loadState()
        http.createContext("/") { ex -> handle(ex) }
        pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "backend").apply { isDaemon = true } }
        http.executor = pool
        http.start()
        server = http
        return this
    }

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
        synchronized(Companion) { if (shared === this) shared = null }
    }

    private fun read(name: String): ByteArray {
        val f = File("stubs/backend/$name")
        if (f.isFile) return f.readBytes()
        return Backend::class.java.getResourceAsStream("/backend/$name")?.use { it.readBytes() }
            ?: error("stubs/backend/$name not found (run from the module directory)")
    }

    private fun loadState() {
        for (u in seed.users) {
            val rec = addUser(u.username, u.email, u.password)
            rec.tag = u.tag; rec.isPrivate = u.private
            u.favs.mapNotNull { id -> anime(id) }.forEach { a -> favsOf(rec.id)[a.id] = Fav(a.title, url(a.image)) }
        }
        for (p in seed.posts) {
            val u = users.values.firstOrNull { it.username == p.user } ?: continue
            val f = HashMap<String, String>()
            if (p.type == 2) {
                val chars = p.items.mapNotNull { id -> allChars().firstOrNull { it.second.id == id } }
                f["anime_name"] = chars.joinToString(";") { it.second.name }
                f["mal_id"] = chars.joinToString(";") { it.second.id }
                f["image"] = chars.joinToString(";") { url(it.second.image) }
                f["score"] = chars.joinToString(";") { it.second.rank.toString() }
                listOf("genre", "episode", "animeType").forEach { f[it] = "none" }
            } else {
                val list = p.items.mapNotNull { anime(it) }
                f["anime_name"] = list.joinToString(";") { it.title }
                f["mal_id"] = list.joinToString(";") { it.id }
                f["image"] = list.joinToString(";") { url(it.image) }
                f["genre"] = list.joinToString(";") { it.genres.joinToString(", ") }
                f["episode"] = list.joinToString(";") { it.episodes.toString() }
                f["animeType"] = list.joinToString(";") { it.type }
                f["score"] = list.joinToString(";") { score(it.score) }
            }
            val post = Post((++ids[1]).toString(), u.id, p.type, f, p.action, p.date, p.lang)
            posts.add(post)
            p.likes.mapNotNull { n -> users.values.firstOrNull { it.username == n } }.forEach { likesOf(post.pid).add(it.id) }
            for (c in p.comments) {
                val cu = users.values.firstOrNull { it.username == c.user } ?: continue
                val uc = java.util.Base64.getEncoder().encodeToString(c.text.toByteArray(Charsets.UTF_8))
                comments.add(Comment((++ids[2]).toString(), post.pid, cu.id, uc, c.date))
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.toString().substringBefore('?').replace(Regex("/+"), "/") // keeps "//Api/..." whole
            val p = HashMap<String, String>()
            parse(ex.requestURI.rawQuery, p)
            if (ex.requestMethod == "POST") parse(ex.requestBody.readBytes().toString(Charsets.UTF_8), p)
            val out: Any? = synchronized(this) { route(path, ex.requestMethod, p) }
            when {
                out is ByteArray -> send(ex, 200, "image/png", out)
                out is Page -> send(ex, 200, "text/html; charset=utf-8", out.html.toByteArray())
                out is String -> send(ex, 200, "text/plain; charset=utf-8", out.toByteArray())
                out == null -> send(ex, 404, "application/json", "{\"error\":true,\"message\":\"not found\"}".toByteArray())
                else -> send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).toByteArray())
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            send(ex, 500, "text/plain", (t.toString()).toByteArray())
        }
    }

    private fun parse(s: String?, into: MutableMap<String, String>) {
        if (s.isNullOrEmpty()) return
        for (pair in s.split("&")) {
            if (pair.isEmpty()) continue
            val i = pair.indexOf('=')
            val k = URLDecoder.decode(if (i < 0) pair else pair.substring(0, i), "UTF-8")
            into[k] = if (i < 0) "" else URLDecoder.decode(pair.substring(i + 1), "UTF-8")
        }
    }

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.use { it.write(body) }
        ex.close()
    }

    private class Page(val html: String)

    private fun route(path: String, method: String, p: Map<String, String>): Any? = when (path) {
        "/" -> mapOf("status" to "up", "anime" to seed.anime.size, "manga" to seed.manga.size, "users" to users.size)
        "/chat/getOnline.php" -> mapOf("data" to online.mapNotNull { users[it] }
            .map { mapOf("name" to it.username, "avatar" to it.image, "count" to online.size.toString()) })
        // anime lists and lookups
        "/Api/tv/anime_api.php" -> anime(p["id"])?.let { animeJson(it) }
        "/Api/tv/apiv3.php" -> tv(tvFilter(p).sortedByDescending { it.score }.page(p, 20))
        "/Api/tv/scratchv2.php" -> tv(tvFilter(p).shuffled().page(p, 20))
        "/Api/roulette/apiv4.php" -> mapOf("random" to listOfNotNull(roulette(p).randomOrNull()?.let { animeJson(it) }))
        "/Api/tv/searchv2.php" -> tv(search(p["title"]))
        "/Api/new/apiv2.php" -> tv(seed.anime.sortedWith(compareByDescending<SAnime> { it.year }.thenBy { it.popularity }).page(p, 20))
        "/Api/movies/api.php" -> tv(seed.anime.filter { it.type.equals("Movie", true) }.sortedByDescending { it.score }.page(p, 20))
        "/Api/ai/api.php" -> animeLike(p["title"])
        "/Api/rec/apiv2.php" -> mapOf("tv" to similar(seed.anime, p) { it.genres to (it.type to it.score) }.map { (a, m) -> animeJson(a, m) })
        "/Api/tv/randomdesc.php" -> seed.anime.randomOrNull()?.let { animeJson(it) }
        "/Api/tv/videos.php" -> anime(p["mal_id"]).let { a ->
            mapOf("promo" to (a?.promos ?: listOf()).map { mapOf("title" to it.title, "image_url" to url(it.image), "video_url" to url(it.video)) },
                "episodes" to episodes(a)) }
        "/Api/tv/s.php" -> mapOf("episodes" to episodes(anime(p["mal_id"])))
        // characters
        "/Api/tv/charsv2.php" -> mapOf("tv" to (if (p.containsKey("mal_id")) charsOf(p["mal_id"])
            else allChars().sortedWith(if (p["type"].orEmpty().startsWith("title", true)) compareBy<Pair<SAnime, SChar>> { it.second.name }
                else compareBy { it.second.rank })
                .page(p, 20)).map { charJson(it) })
        "/Api/tv/animechars.php" -> mapOf("tv" to charsOf(p["mal_id"] ?: p["id"]).map { charJson(it) })
        "/Api/tv/crew.php" -> mapOf("tv" to allChars().shuffled().take(6).map { charJson(it) })
        // videos
        "/Api/tv/trailers.php" -> seed.trailers.randomOrNull()?.let { mapOf("url" to url(it.video), "title" to it.title) }
        "/Api/op/api.php" -> seed.openings.randomOrNull()?.let { mapOf("url" to url(it.video), "title" to it.title) }
        "/Api/op/rolls.php" -> mapOf("list" to seed.clips.page(p, 8).map { mapOf("videoURL" to url(it.video), "videoTitle" to it.title, "videoDesc" to it.desc) })
        // manga
        "/Api/manga/api.php" -> seed.manga.firstOrNull { it.id == p["id"] }?.let { mangaJson(it) }
        "/Api/manga/random.php" -> seed.manga.randomOrNull()?.let { mangaJson(it) }
        "/Api/manga/rec.php" -> mapOf("mg" to similar(seed.manga, p) { it.genres to (it.type to it.score) }.map { mangaJson(it.first) })
        // streams
        "/Api/stream/api.php" -> mapOf("links" to anime(p["anime_id"]).let { a -> a?.streams.orEmpty().map { linkJson(it, a!!) } })
        "/Api/tv/streams.php" -> mapOf("links" to seed.anime.filter { a -> a.streams.any { same(it, p["service"]) } }
            .sortedByDescending { it.score }.page(p, 50).map { a -> linkJson(a.streams.first { same(it, p["service"]) }, a) })
        "/Api/tv/getStreams.php" -> mapOf("data" to anime(p["mal_id"])?.streams.orEmpty().map { s ->
            val svc = service(s); mapOf("name" to svc.title, "url" to streamUrl(s, p["mal_id"]!!), "icon" to url(svc.icon)) })
        // small things
        "/Api/aff/api.php" -> (seed.banners.firstOrNull { it.lang == p["lang"] } ?: seed.banners.firstOrNull())
            ?.let { mapOf("image_url" to url(it.image), "url" to url(it.url)) }
        "/Api/google/news.php" -> mapOf("notify" to seed.news.filter { it.lang == p["lang"] }.ifEmpty { seed.news.filter { it.lang == "en" } }
            .map { mapOf("text" to it.text, "date" to it.date, "hasRedirect" to it.link.isNotEmpty().toString(), "link" to if (it.link.isEmpty()) "" else url(it.link)) })
        "/Api/google/api.php" -> mapOf("kind" to "fonts", "items" to seed.fonts.map { mapOf("family" to it) })
        "/Api/report/api.php" -> report("link", p, "mal_id")
        "/Api/contact/api.php" -> (listOf("name", "email", "subject", "body").all { !p[it].isNullOrBlank() } && p["email"]!!.contains("@"))
            .also { if (it) reports.add(p.toMap() + ("kind" to "contact")) }.toString()
        "/Api/avatar/post.php" -> (!p["data"].isNullOrBlank() && !p["token"].isNullOrBlank()).also { if (it) avatars[p["token"]!!] = p["data"]!! }.toString()
        // users
        "/Api/user/loginv2.php" -> login(p)
        "/Api/user/signUpv2.php" -> signUp(p)
        "/Api/user/getuser.php" -> users[p["user_id"]]?.let { mapOf("user" to userJson(it, false), "error" to false, "message" to "") }
            ?: mapOf("error" to true, "message" to "User not found")
        "/Api/user/updateProfile.php" -> (!updateProfile(p)).toString() // "false" means done
        "/Api/user/verify.php" -> users.values.firstOrNull { it.email.equals(p["email"]?.trim(), true) }?.let { u ->
            val code = (100000..999999).random().toString()
            codes[u.email] = code
            println("[backend] password recovery code for ${u.email}: $code")
            "true" } ?: "false"
        "/Api/user/token.php" -> (codeOk(p)).toString()
        "/Api/user/update.php" -> (codeOk(p) && !p["password"].isNullOrEmpty() && p["password"] == p["confirm"]).also { ok ->
            if (ok) { val u = byEmail(p["email"])!!; u.password = p["password"]!!; codes.remove(u.email) } }.toString()
        // favourites
        "/Api/user/fav/selectv3.php" -> tv(if (authed(p["user_id"], p["token"])) favList(p["user_id"]!!).page(p, 20) else listOf<Any>())
        "/Api/user/fav/selectByID.php" -> tv(if (users[p["user_id"]]?.isPrivate == false) favList(p["user_id"]!!).page(p, 20) else listOf<Any>())
        "/Api/user/fav/insertv2.php" -> favChange(p, true)
        "/Api/user/fav/deletev2.php" -> favChange(p, false)
        "/Api/user/fav/verify.php" -> users[p["user_id"]].let { u ->
            mapOf("error" to (u == null), "found" to (u != null && favsOf(u.id).containsKey(p["mal_id"])),
                "foundsug" to (u != null && posts.any { it.uid == u.id && it.type == 1 && it.f["mal_id"] == p["mal_id"] })) }
        "/Api/user/fav/recv2.php" -> mapOf("tv" to forYou(p["user_id"]))
        // posts
        "/Api/posts/api.php" -> postsJson(sortPosts(posts, p["sort"]).page(p, 20), p["user_id"])
        "/Api/posts/getPostById.php" -> postsJson(posts.filter { it.uid == p["user_id"] }.asReversed().page(p, 10), p["thisUser"])
        "/Api/posts/getPostByUser.php" -> postsJson(if (authed(p["user_id"], p["token"])) posts.filter { it.uid == p["user_id"] }.asReversed().page(p, 10) else listOf(), p["thisUser"])
        "/Api/posts/singlePost.php" -> postsJson(posts.filter { it.pid == p["pid"] }, p["thisUser"])
        "/Api/posts/post.php" -> addPost(p).toString()
        "/Api/posts/delete.php" -> (!deletePost(p)).toString() // "false" means done
        "/Api/posts/report.php" -> report("post", p, "pid")
        "/Api/posts/like.php" -> like(p).toString()
        "/Api/posts/removelike.php" -> (authed(p["user_id"], p["token"]) && likesOf(p["pid"].orEmpty()).remove(p["user_id"])).toString()
        "/Api/posts/getc.php" -> mapOf("comments" to comments.filter { it.pid == p["pid"] }.page(p, 20).map { commentJson(it) })
        "/Api/posts/putc.php" -> addComment(p).toString()
        "/Api/posts/removec.php" -> removeComment(p).toString()
        "/Api/posts/reportComment.php" -> report("comment", p, "comment_id")
        "/Api/posts/getNotify.php" -> mapOf("notify" to if (!authed(p["thisUser"], p["utoken"])) listOf<Any>() else
            notes.filter { it.to == p["thisUser"] }.asReversed().page(p, 10).map { noteJson(it) })
        else -> when {
            method != "GET" -> null
            path.startsWith("/img/") -> png
            else -> page(path)
        }
    }

    // ---------------------------------------------------------------- anime, manga, characters

    private fun anime(id: String?) = seed.anime.firstOrNull { it.id == id }
    private fun url(s: String) = if (s.isEmpty() || s.startsWith("http")) s else baseUrl + s.trimStart('/')
    private fun score(d: Double) = String.format(Locale.US, "%.2f", d)
    private fun <T> List<T>.page(p: Map<String, String>, size: Int) = drop(p["offset"]?.toIntOrNull()?.coerceAtLeast(0) ?: 0).take(size)
    private fun tv(list: List<*>) = mapOf("tv" to list.map { if (it is SAnime) animeJson(it) else it })

    private fun animeJson(a: SAnime, match: Int = 0) = linkedMapOf(
        "m" to a.id, "t" to a.title, "s" to a.synopsis, "iu" to url(a.image), "ty" to a.type, "e" to a.episodes.toString(),
        "st" to a.status, "sc" to score(a.score), "g" to a.genres.joinToString(","), "su" to a.studio, "r" to a.rank.toString(),
        "ra" to a.rating, "so" to a.source, "sob" to a.scoredBy.toString(), "p" to a.popularity.toString(), "ma" to match)

    private fun mangaJson(m: SManga) = linkedMapOf(
        "m" to m.id, "t" to m.title, "s" to m.synopsis, "iu" to url(m.image), "ty" to m.type, "ch" to m.chapters.toString(),
        "vol" to m.volumes.toString(), "st" to m.status, "sc" to score(m.score), "g" to m.genres.joinToString(","),
        "r" to m.rank.toString(), "pub" to m.published, "sob" to m.scoredBy.toString(), "p" to m.popularity.toString())

    private fun allChars() = seed.anime.flatMap { a -> a.characters.map { a to it } }
    private fun charsOf(id: String?) = anime(id)?.characters.orEmpty().map { anime(id)!! to it }
    private fun charJson(c: Pair<SAnime, SChar>) = mapOf("m" to c.second.id, "t" to c.second.name, "r" to c.second.rank.toString(),
        "u" to url("character/${c.second.id}"), "i" to url(c.second.image), "a" to c.first.title)

    private fun episodes(a: SAnime?) = (1..(a?.episodes ?: 0)).map { mapOf("episode_id" to it.toString(), "title" to "Episode $it", "animeName" to a!!.title) }

    /** "ANY", empty, "null" and the spinners' "Any ..." labels mean no filter. */
    private fun any(v: String?) = v.isNullOrBlank() || v.equals("ANY", true) || v.equals("null", true) || v.startsWith("Any ", true)
    private fun number(v: String?) = Regex("\\d+(\\.\\d+)?").find(v ?: "")?.value?.toDouble()
    private fun norm(s: String?) = s.orEmpty().lowercase().filter { it.isLetterOrDigit() }
    private fun same(a: String?, b: String?) = norm(a) == norm(b)
    private fun genreOk(a: SAnime, g: String?) = any(g) || a.genres.any { same(it, g) }
    private fun statusKey(s: String) = s.lowercase().let {
        when {
            it == "false" || "finish" in it || "complete" in it -> "finished"
            "not yet" in it || "upcoming" in it -> "upcoming"
            it == "true" || "airing" in it || "current" in it -> "airing"
            else -> it
        }
    }

    private fun tvFilter(p: Map<String, String>) = seed.anime.filter { a ->
        genreOk(a, p["genres"]) && (any(p["type"]) || same(a.type, p["type"])) &&
            a.score >= (number(p["rating"]) ?: 0.0) && (any(p["status"]) || statusKey(a.status) == statusKey(p["status"]!!))
    }

    private fun roulette(p: Map<String, String>): List<SAnime> {
        val eps = if (any(p["episodes"])) null else p["episodes"]!!.split(",").mapNotNull { it.trim().toDoubleOrNull() }
        return seed.anime.filter { a ->
            genreOk(a, p["genre"]) && (any(p["type"]) || same(a.type, p["type"])) &&
                (any(p["mal"]) || a.score >= (number(p["mal"]) ?: 0.0)) &&
                (eps == null || eps.size < 2 || a.episodes.toDouble() in eps[0]..eps[1]) &&
                (any(p["stream"]) || a.streams.any { same(it, p["stream"]) }) && (any(p["studio"]) || same(a.studio, p["studio"]))
        }
    }

    private fun search(title: String?) = if (title.isNullOrBlank()) listOf() else
        seed.anime.filter { it.title.contains(title.trim(), true) }.sortedByDescending { it.score }

    /** Anime sharing genres with the titled one; "ma" is the share of genres in common, in percent. */
    private fun animeLike(title: String?): Any {
        val base = seed.anime.firstOrNull { it.title.equals(title?.trim(), true) } ?: search(title).firstOrNull()
            ?: return mapOf("tv" to listOf<Any>())
        return mapOf("tv" to seed.anime.filter { it !== base }.map { a ->
            val shared = a.genres.count { g -> base.genres.any { same(it, g) } }
            a to (100.0 * shared / (a.genres + base.genres).map { norm(it) }.toSet().size).roundToInt()
        }.filter { it.second > 0 }.sortedWith(compareByDescending<Pair<SAnime, Int>> { it.second }.thenByDescending { it.first.score })
            .take(20).map { animeJson(it.first, it.second) })
    }

    /** Items of like genre ("A, B"), type and score; the one matching all three (the item asked about) is left out. */
    private fun <T> similar(items: List<T>, p: Map<String, String>, key: (T) -> Pair<List<String>, Pair<String, Double>>): List<Pair<T, Int>> {
        val want = p["genre"].orEmpty().split(",").map { norm(it) }.filter { it.isNotEmpty() }
        val sc = number(p["score"]) ?: 0.0
        return items.map { it to key(it) }.filter { (_, k) ->
            !(k.first.map { norm(it) }.toSet() == want.toSet() && same(k.second.first, p["type"]) && abs(k.second.second - sc) < 0.005)
        }.map { (item, k) -> Triple(item, k, k.first.count { norm(it) in want }) }.filter { it.third > 0 }
            .sortedWith(compareByDescending<Triple<T, Pair<List<String>, Pair<String, Double>>, Int>> { it.third }
                .thenBy { if (same(it.second.second.first, p["type"])) 0 else 1 }.thenBy { abs(it.second.second.second - sc) })
            .take(20).map { it.first to (100 * it.third / want.size.coerceAtLeast(1)) }
    }

    private fun service(name: String) = seed.services.firstOrNull { same(it.name, name) } ?: SService(name, name, "", "")
    private fun streamUrl(service: String, id: String) = url("stream/${norm(service)}/$id")
    private fun linkJson(s: String, a: SAnime) = service(s).let { svc ->
        mapOf("service" to svc.title, "link" to streamUrl(s, a.id), "icon" to url(svc.icon), "message" to svc.message,
            "image_url" to url(a.image), "score" to score(a.score), "anime_name" to a.title) }

    private fun report(kind: String, p: Map<String, String>, key: String) =
        (!p[key].isNullOrBlank()).also { if (it) reports.add(p + ("kind" to kind)) }.toString()

    private fun page(path: String): Page {
        val title = path.trim('/').ifEmpty { "Anime Roulette" }
        val extra = if (path.startsWith("/Api/avatar") || path.startsWith("/Api/animedance"))
            "<p><img src=\"/img/avatar.png\" width=\"96\"></p><p><a href=\"/img/avatar.png\" download=\"avatar.png\">Download</a></p>" else ""
        return Page("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1>$extra</body></html>")
    }

    // ---------------------------------------------------------------- users

    private fun addUser(name: String, email: String, password: String): UserRec {
        val id = (++ids[0]).toString()
        val u = UserRec(id, name, email, password, UUID.randomUUID().toString().replace("-", ""), url("img/avatar_$id.png"))
        users[u.id] = u
        return u
    }

    private fun byEmail(e: String?) = users.values.firstOrNull { it.email.equals(e?.trim(), true) }
    private fun authed(uid: String?, token: String?) = !token.isNullOrEmpty() && users[uid]?.token == token
    private fun codeOk(p: Map<String, String>) = byEmail(p["email"])?.let { codes[it.email] != null && codes[it.email] == p["token"]?.trim() } ?: false

    private fun userJson(u: UserRec, withToken: Boolean) = linkedMapOf(
        "user_id" to u.id, "username" to u.username, "token" to if (withToken) u.token else "", "image" to u.image,
        "favCount" to favsOf(u.id).size.toString(), "sugCount" to posts.count { it.uid == u.id && it.type == 1 }.toString(),
        "isPrivate" to u.isPrivate, "isNotify" to u.isNotify, "tag" to u.tag)

    private fun userModel(u: UserRec?, message: String) =
        if (u == null) mapOf("error" to true, "message" to message) else mapOf("user" to userJson(u, true), "error" to false, "message" to message)

    private fun login(p: Map<String, String>): Any {
        val id = p["email"].orEmpty().trim()
        if (id.isEmpty() || p["password"].isNullOrEmpty()) return userModel(null, "Please fill in the email and the password")
        val u = users.values.firstOrNull { it.email.equals(id, true) || it.username.equals(id, true) }
            ?: return userModel(null, "No account uses this email")
        if (u.password != p["password"]) return userModel(null, "Wrong password")
        p["FCM"]?.let { u.fcm = it }
        online.add(u.id)
        return userModel(u, "Welcome back ${u.username}")
    }

    private fun signUp(p: Map<String, String>): Any {
        val name = p["username"].orEmpty().trim()
        val email = p["email"].orEmpty().trim()
        val message = when {
            name.isEmpty() || email.isEmpty() || p["password"].isNullOrEmpty() -> "Please fill in every field"
            !email.contains("@") -> "This email is not valid"
            p["password"] != p["confirm"] -> "The passwords do not match"
            byEmail(email) != null -> "This email is already registered"
            users.values.any { it.username.equals(name, true) } -> "This username is taken"
            else -> null
        }
        if (message != null) return userModel(null, message)
        val u = addUser(name, email, p["password"]!!)
        u.fcm = p["FCM"].orEmpty()
        online.add(u.id)
        return userModel(u, "Welcome ${u.username}")
    }

    /** true when done; the endpoint answers the error flag. */
    private fun updateProfile(p: Map<String, String>): Boolean {
        if (!authed(p["user_id"], p["token"])) return false
        val u = users[p["user_id"]]!!
        val data = p["data"].orEmpty()
        when (p["action"]) {
            "username" -> {
                if (data.isBlank() || users.values.any { it !== u && it.username.equals(data.trim(), true) }) return false
                u.username = data.trim()
            }
            "image" -> if (data.isBlank()) return false else u.image = data
            "addTag" -> u.tag = data
            "isPrivate" -> u.isPrivate = data.toBoolean()
            "isNotify" -> u.isNotify = data.toBoolean()
            else -> return false
        }
        return true
    }

    // ---------------------------------------------------------------- favourites

    private fun favsOf(uid: String) = favs.getOrPut(uid) { LinkedHashMap() }
    private fun favList(uid: String): List<Any> = favsOf(uid).entries.reversed().map { (id, f) ->
        anime(id)?.let { animeJson(it) } ?: linkedMapOf("m" to id, "t" to f.title, "s" to "", "iu" to f.image, "ty" to "", "e" to "",
            "st" to "", "sc" to "", "g" to "", "su" to "", "r" to "", "ra" to "", "so" to "", "sob" to "", "p" to "", "ma" to 0)
    }

    private fun favChange(p: Map<String, String>, add: Boolean): Any {
        val uid = p["user_id"]
        val id = p["mal_id"].orEmpty()
        val m = if (!authed(uid, p["token"]) || id.isEmpty()) "Not allowed"
            else if (add && favsOf(uid!!).containsKey(id)) "Already in favourites"
            else if (!add && favsOf(uid!!).remove(id) == null) "Not in favourites"
            else { if (add) favsOf(uid!!)[id] = Fav(p["title"].orEmpty(), p["image"].orEmpty()); null }
        return mapOf("error" to (m != null), "results" to tv(if (m == null) favList(uid!!).take(20) else listOf()),
            "message" to (m ?: if (add) "Added to favourites" else "Removed from favourites"))
    }

    /** Anime sharing genres with the user's favourites, weighted by how often each genre occurs there. */
    private fun forYou(uid: String?): List<Any> {
        val mine = favsOf(uid ?: "").keys.mapNotNull { anime(it) }
        val weight = mine.flatMap { a -> a.genres.map { norm(it) } }.groupingBy { it }.eachCount()
        val total = weight.values.sum().coerceAtLeast(1)
        return seed.anime.filter { a -> mine.none { it.id == a.id } }
            .map { a -> a to a.genres.sumOf { weight[norm(it)] ?: 0 } }.filter { it.second > 0 }
            .sortedWith(compareByDescending<Pair<SAnime, Int>> { it.second }.thenByDescending { it.first.score })
            .take(20).map { animeJson(it.first, (100 * it.second / total).coerceAtMost(100)) }
    }

    // ---------------------------------------------------------------- posts, likes, comments, notifications

    private fun likesOf(pid: String) = likes.getOrPut(pid) { LinkedHashSet() }

    /** sort: 0 newest, 1 most liked, 2 most commented. */
    private fun sortPosts(list: List<Post>, sort: String?): List<Post> = when (sort) {
        "1" -> list.asReversed().sortedByDescending { likesOf(it.pid).size }
        "2" -> list.asReversed().sortedByDescending { p -> comments.count { it.pid == p.pid } }
        else -> list.asReversed()
    }

    private fun postsJson(list: List<Post>, viewer: String?) = mapOf("posts" to list.map { p ->
        val u = users[p.uid]
        linkedMapOf("pid" to p.pid, "anime_name" to p.f["anime_name"], "mal_id" to p.f["mal_id"], "image" to p.f["image"],
            "genre" to p.f["genre"], "episode" to p.f["episode"], "animeType" to p.f["animeType"], "score" to p.f["score"],
            "uid" to p.uid, "ui" to (u?.image ?: p.f["user_image"]), "username" to (u?.username ?: p.f["username"]), "tag" to (u?.tag ?: ""),
            "type" to p.type, "date" to p.date, "likes" to likesOf(p.pid).size.toString(),
            "comments" to comments.count { it.pid == p.pid }.toString(), "isLiked" to likesOf(p.pid).contains(viewer), "action" to p.action)
    })

    private fun addPost(p: Map<String, String>): Boolean {
        val uid = p["user_id"]
        val type = p["type"]?.toIntOrNull() ?: return false
        if (!authed(uid, p["token"]) || type !in 1..4 || p["mal_id"].isNullOrBlank()) return false
        if (type == 1 && posts.any { it.uid == uid && it.type == 1 && it.f["mal_id"] == p["mal_id"] }) return false
        val keys = listOf("anime_name", "mal_id", "image", "genre", "episode", "animeType", "score", "user_image", "username")
        posts.add(Post((++ids[1]).toString(), uid!!, type, keys.associateWith { p[it].orEmpty() }, p["action"].orEmpty(),
            p["date"] ?: LocalDate.now().toString(), p["lang"].orEmpty()))
        return true
    }

    /** Removes the sender's post of that type whose mal_id is pid; true when done. */
    private fun deletePost(p: Map<String, String>): Boolean {
        if (!authed(p["user_id"], p["token"])) return false
        val gone = posts.filter { it.uid == p["user_id"] && it.f["mal_id"] == p["pid"] && it.type.toString() == p["type"] }
        gone.forEach { post -> likes.remove(post.pid); comments.removeAll { it.pid == post.pid }; notes.removeAll { it.postId == post.pid } }
        return posts.removeAll(gone) && gone.isNotEmpty()
    }

    private fun notify(from: UserRec, post: Post, p: Map<String, String>) {
        val text = listOf(p["nt"], p["ntt"]).filter { !it.isNullOrBlank() }.joinToString(" ")
        notes.add(Note(from.id, post.uid, text, LocalDate.now().toString(), post.pid))
    }

    private fun like(p: Map<String, String>): Boolean {
        val post = posts.firstOrNull { it.pid == p["pid"] }
        if (!authed(p["user_id"], p["token"]) || post == null || !likesOf(post.pid).add(p["user_id"]!!)) return false
        notify(users[p["user_id"]]!!, post, p)
        return true
    }

    private fun addComment(p: Map<String, String>): Boolean {
        val post = posts.firstOrNull { it.pid == p["pid"] }
        if (!authed(p["user_id"], p["token"]) || post == null || p["comment"].isNullOrBlank()) return false
        comments.add(Comment((++ids[2]).toString(), post.pid, p["user_id"]!!, p["comment"]!!, p["date"] ?: LocalDate.now().toString()))
        notify(users[p["user_id"]]!!, post, p)
        return true
    }

    /** The app sends the comment's post id: the sender's latest comment on that post goes. */
    private fun removeComment(p: Map<String, String>): Boolean {
        if (!authed(p["user_id"], p["token"])) return false
        val c = comments.lastOrNull { it.pid == p["pid"] && it.uid == p["user_id"] } ?: return false
        return comments.remove(c)
    }

    private fun commentJson(c: Comment) = users[c.uid].let { u ->
        linkedMapOf("id" to c.id, "pid" to c.pid, "uid" to c.uid, "un" to u?.username.orEmpty(), "ui" to u?.image.orEmpty(),
            "uc" to c.uc, "date" to c.date, "tag" to u?.tag.orEmpty()) }

    private fun noteJson(n: Note) = users[n.from].let { u ->
        linkedMapOf("from_user" to n.from, "from_username" to u?.username.orEmpty(), "from_userimage" to u?.image.orEmpty(),
            "to_user" to n.to, "action" to n.action, "date" to n.date, "post_id" to n.postId) }

    companion object {
        private var shared: Backend? = null

        /** The port of Init().server (80 when it names none). */
        fun defaultPort(): Int = URI(Init().server).port.let { if (it == -1) 80 else it }

        /** One backend per process on Init().server's port, started on first use (for the start and the tests). */
        @Synchronized
        @JvmStatic
        fun shared(): Backend = shared ?: Backend().start(defaultPort()).also { shared = it }

        @JvmStatic
        fun main(args: Array<String>) {
            val b = Backend().start(args.firstOrNull()?.toIntOrNull() ?: defaultPort())
            println("[backend] stand-in backend on ${b.baseUrl} (${b.seed.anime.size} anime, ${b.seed.manga.size} manga, ${b.users.size} users)")
            Runtime.getRuntime().addShutdownHook(Thread { b.stop() })
            Thread.currentThread().join()
        }
    }
}

// ---------------------------------------------------------------- seed file and state records

private class Seed(
    var anime: List<SAnime> = listOf(), var manga: List<SManga> = listOf(), var clips: List<SVideo> = listOf(),
    var trailers: List<SVideo> = listOf(), var openings: List<SVideo> = listOf(), var services: List<SService> = listOf(),
    var banners: List<SBanner> = listOf(), var news: List<SNews> = listOf(), var fonts: List<String> = listOf(),
    var users: List<SUser> = listOf(), var posts: List<SPost> = listOf(),
)

private class SAnime(
    var id: String = "", var title: String = "", var synopsis: String = "", var image: String = "", var type: String = "",
    var episodes: Int = 0, var status: String = "", var score: Double = 0.0, var genres: List<String> = listOf(),
    var studio: String = "", var rank: Int = 0, var rating: String = "", var source: String = "", var scoredBy: Int = 0,
    var popularity: Int = 0, var year: Int = 0, var streams: List<String> = listOf(), var characters: List<SChar> = listOf(),
    var promos: List<SVideo> = listOf(),
)

private class SChar(var id: String = "", var name: String = "", var rank: Int = 0, var image: String = "")
private class SVideo(var title: String = "", var video: String = "", var desc: String = "", var image: String = "")
private class SManga(
    var id: String = "", var title: String = "", var synopsis: String = "", var image: String = "", var type: String = "",
    var chapters: Int = 0, var volumes: Int = 0, var status: String = "", var score: Double = 0.0, var genres: List<String> = listOf(),
    var rank: Int = 0, var published: String = "", var scoredBy: Int = 0, var popularity: Int = 0,
)
private class SService(var name: String = "", var title: String = "", var icon: String = "", var message: String = "")
private class SBanner(var lang: String = "", var image: String = "", var url: String = "")
private class SNews(var lang: String = "", var text: String = "", var date: String = "", var link: String = "")
private class SUser(var username: String = "", var email: String = "", var password: String = "", var tag: String = "",
            var favs: List<String> = listOf(), var private: Boolean = false)
private class SPost(var user: String = "", var type: Int = 1, var items: List<String> = listOf(), var action: String = "none",
            var date: String = "", var lang: String = "en", var likes: List<String> = listOf(), var comments: List<SComment> = listOf())
private class SComment(var user: String = "", var text: String = "", var date: String = "")

private class UserRec(val id: String, var username: String, val email: String, var password: String, val token: String, var image: String) {
    var tag = ""
    var isPrivate = false
    var isNotify = true
    var fcm = ""
}
private class Fav(val title: String, val image: String)
private class Post(val pid: String, val uid: String, val type: Int, val f: Map<String, String>, val action: String, val date: String, val lang: String)
private class Comment(val id: String, val pid: String, val uid: String, val uc: String, val date: String)
private class Note(val from: String, val to: String, val action: String, val date: String, val postId: String)
