/*
 * Stand-in for the cinema chain's backend API: the endpoints that APIService and AppConfigService declare,
 * whose real host can't be reached from here. It listens on loopback only and computes every answer from the
 * request and stubs/backend/data.json (day offsets there count from today). Member sessions, card owners, booking
 * sessions and the bookings made while it runs live in memory. Answers use the API envelope
 * {"success", "data": [...], "error": {"code", "message"}}; a refused request gets the matching HTTP status too.
 */
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

// The data file's records; offsets are days from today
class Attr(val id: String, val name: String, val logo: String?, val premium: Boolean)
class Th(val id: Int, val boxofficeId: String, val name: String, val address: String, val latitude: Double,
         val longitude: Double, val premium: Boolean, val attributes: List<String>)
class Mv(val id: String, val boxofficeId: String, val internalId: String, val title: String, val posterPicture: String?,
         val still: String?, val certification: String?, val trailer: String?, val duration: Int?, val releaseOffset: Int,
         val synopsis: String?, val pressRating: Double?, val userRating: Double?, val warning: String?, val mediaItems: List<String>?)
class Group(val theater: Int, val movie: String, val screen: String, val attributes: List<String>, val days: List<Int>, val times: List<String>)
class EvType(val id: String, val name: String)
class Ev(val id: String, val typeId: String, val title: String, val poster: String?, val startOffset: Int, val endOffset: Int,
         val shortSynopsis: String?, val longSynopsis: String?, val buttonLabel: String?, val mediaItems: List<String>?,
         val movies: List<String>, val theaters: List<Int>)
class Em(val id: String, val title: String, val message: String, val visible: Boolean, val latitude: Double?, val longitude: Double?)
class TicketType(val id: String, val name: String, val price: Int)
class Reward(val name: String, val subname: String, val displayName: String, val img: String?, val pointsCost: Double, val alwaysActive: Boolean)
class Card(val number: String, val id: String, val title: String, val type: String, val balance: Int, val expiryOffset: Int?,
           val securityCode: String, val owner: String?)
class Food(val name: String, val quantity: Int, val unitPrice: Int)
class DataBooking(val reference: String, val theater: Int, val movie: String, val screen: String, val dayOffset: Int, val time: String,
                  val seats: List<String>, val tickets: Map<String, Int>, val food: List<Food>?, val donation: Int, val payment: String)
class Order(val id: String, val description: String, val dayOffset: Int, val paidAmount: Double?)
class Member(val identifier: String, val password: String, val mustChangePassword: Boolean, val profile: JsonObject,
             val pointsExpiryOffset: Int?, val entitlements: Map<String, Int>?, val usedRewards: List<String>?,
             val orders: List<Order>?, val bookings: List<DataBooking>?)
class Config(val appId: String, val key: String, val isUpdateRequired: Boolean, val updateMode: Int, val ddayOffset: Int?, val minimumVersion: String)
class Data(val sessionMinutes: Int, val currency: String, val currencySymbol: String, val clientName: String, val ticketingUrl: String,
           val paymentUrl: String, val pageSize: Int, val premiumSurcharge: Int, val seatRows: String, val seatsPerRow: Int,
           val config: Config, val attributes: List<Attr>, val theaters: List<Th>, val movies: List<Mv>, val showtimes: List<Group>,
           val eventTypes: List<EvType>, val events: List<Ev>, val emergencies: List<Em>, val ticketTypes: List<TicketType>,
           val rewards: List<Reward>, val cards: List<Card>, val members: List<Member>)

class BackendServer(dataFile: File = File(System.getProperty("backend.data") ?: "stubs/backend/data.json")) {

    private class ApiError(val status: Int, message: String) : Exception(message)
    private class Show(val id: String, val group: Group, val groupingId: String, val movie: Mv, val theater: Th, val at: LocalDateTime)
    private class Near(val lat: Double, val lon: Double, val km: Double, val favourites: Set<Int>)
    private class Session(val member: Member, val refreshToken: String, val expires: Long)
    private class Bk(val reference: String?, val member: Member?, val theater: Th, val movie: Mv, val screen: String, val at: LocalDateTime,
                     val seats: List<String>, val tickets: Map<String, Int>, val food: List<Food>, val donation: Int, val payment: String,
                     val orderedAt: LocalDateTime?)
    private class BookingSession(val id: String, val show: Show, val member: Member?) {
        var tickets: Map<String, Int>? = null
        var seats: List<String>? = null
        var paymentStarted = false
    }

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val d: Data = dataFile.reader().use { gson.fromJson(it, Data::class.java) }
    private val apiDate = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
    private val idDate = DateTimeFormatter.ofPattern("yyyyMMddHHmm")

    // In-memory state; requests are handled one at a time on the server's dispatcher thread
    private val sessions = HashMap<String, Session>()
    private val refreshTokens = HashMap<String, Member>()
    private var lastSessionId: String? = null
    private val cardOwners = d.cards.associateTo(HashMap<String, String?>()) { it.number to it.owner }
    private val cardTitles = HashMap<String, String>()
    private val bookings = d.members.flatMapTo(ArrayList<Bk>()) { m ->
        m.bookings.orEmpty().map { Bk(it.reference, m, theater(it.theater), movie(it.movie), it.screen,
            day(it.dayOffset).atTime(LocalTime.parse(it.time)), it.seats, it.tickets, it.food.orEmpty(), it.donation, it.payment, null) }
    }
    private val foodStarted = HashSet<String>()
    private val bookingSessions = HashMap<String, BookingSession>()
    private var bookingCount = 0
    private var server: HttpServer? = null

    /** Starts listening on 127.0.0.1 (port 0 picks a free one) and returns the port. */
    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange) {
        val (status, json) = try {
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
            }
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            200 to route(ex.requestMethod, ex.requestURI.path.trim('/'), query, body)
        } catch (e: ApiError) {
            e.status to errorJson(e.status, e.message ?: "")
        } catch (e: Exception) {
            400 to errorJson(400, "Bad request: ${e.message}")
        }
        val bytes = json.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, path: String, q: Map<String, String>, body: String): String {
        val s = path.split('/')
        val get = method == "GET"
        val post = method == "POST"
        return when {
            post && path == "member/login" -> login(obj(body))
            post && path == "member/refresh" -> {
                val token = str(obj(body), "refreshToken")
                ok(connexion(refreshTokens[token] ?: fail(401, "Unknown refresh token"), token))
            }
            post && path == "member/profile" -> {
                val id = str(obj(body), "sessionId")
                val m = member(id)
                ok(mapOf("sessionId" to id, "refreshToken" to sessions.getValue(id).refreshToken, "profile" to profile(m)))
            }
            post && path == "member/bookings" -> {
                val m = member(str(obj(body), "sessionId"))
                ok(mapOf("bookingListFeed" to bookings.filter { it.member == m }.map { order(it) }))
            }
            post && path == "member/cards/list" -> ok(mapOf("giftCards" to cardsOf(member(str(obj(body), "sessionId")))))
            post && path == "member/cards/details" -> ok(mapOf("giftCardsDetails" to cardsOf(member(str(obj(body), "sessionId")))))
            post && path == "member/cards/add" -> addCard(obj(body))
            post && path == "member/cards/delete" -> deleteCard(obj(body))
            post && path == "member/rewards" -> rewards(obj(body))
            post && path == "member/transactions" -> transactions(obj(body))
            post && path == "cards/balance" -> {
                val c = card(str(obj(body), "cardNumber"))
                val balance = if (expired(c)) 0 else c.balance
                ok(mapOf("amount" to balance / 100, "fraction" to balance % 100, "currency" to d.currency))
            }
            get && s.size == 3 && s[0] == "wallet" && s[1] == "loyalty" -> {
                val c = card(s[2]).takeIf { it.type == "loyalty" } ?: fail(404, "No loyalty card ${s[2]}")
                val m = d.members.find { it.identifier == cardOwners[c.number] } ?: fail(404, "The card ${c.number} has no holder")
                walletToken(mapOf("pass" to "loyalty", "cardNumber" to c.number, "holder" to name(m), "points" to m.profile.get("points")?.asInt))
            }
            get && s.size == 3 && s[0] == "wallet" && s[1] == "eticket" -> {
                val b = booking(s[2])
                walletToken(mapOf("pass" to "eticket", "reference" to b.reference, "movie" to b.movie.title, "theater" to b.theater.name,
                    "screen" to b.screen, "showtime" to dt(b.at), "seats" to b.seats))
            }
            get && path == "compatibility" -> ok(mapOf("minimumVersion" to d.config.minimumVersion))
            get && path == "theaters" -> {
                val near = near(q)
                okList(page(d.theaters.filter { near.has(it) }.sortedWith(compareBy({ near?.distanceTo(it) }, { it.name })).map { theaterJson(it) }, q))
            }
            get && s.size == 2 && s[0] == "theaters" -> theaterDetails(s[1], q)
            get && path == "movies/nowplaying" -> moviesList(q, nowPlaying = true)
            get && path == "movies/comingsoon" -> moviesList(q, nowPlaying = false)
            get && s.size == 3 && s[0] == "movies" && s[1] == "internal" ->
                movieDetails(d.movies.find { it.internalId == s[2] } ?: fail(404, "Movie ${s[2]} not found"), q)
            get && s.size == 3 && s[0] == "movies" && s[1] == "boxoffice" ->
                movieDetails(d.movies.find { it.boxofficeId == s[2] } ?: fail(404, "Movie ${s[2]} not found"), q)
            get && s.size == 2 && s[0] == "movies" -> movieDetails(d.movies.find { it.id == s[1] } ?: fail(404, "Movie ${s[1]} not found"), q)
            get && path == "events" -> {
                val near = near(q)
                val events = d.events.filter { it.endOffset >= 0 && it.theaters.any { t -> near.has(theater(t)) } }.sortedBy { it.startOffset }
                ok(mapOf("eventTypes" to d.eventTypes.filter { t -> events.any { it.typeId == t.id } }, "events" to events.map { eventJson(it, false) }))
            }
            get && s.size == 2 && s[0] == "events" -> ok(eventJson(event(s[1]), true))
            get && s.size == 3 && s[0] == "events" && s[2] == "showtimes" -> {
                val e = event(s[1])
                val boxofficeId = q["locationId"] ?: fail(400, "locationId is required")
                if (boxofficeId !in e.movies) fail(404, "Movie $boxofficeId is not part of event ${e.id}")
                val m = d.movies.find { it.boxofficeId == boxofficeId } ?: fail(404, "Movie $boxofficeId not found")
                val from = maxOf(LocalDate.now(), day(e.startOffset))
                movieDetails(m, q, from, day(e.endOffset)) { it.theater.id in e.theaters }
            }
            get && path == "emergencies" -> {
                val near = near(q)
                val list = d.emergencies.filter { near == null || it.latitude == null || it.longitude == null ||
                        distanceKm(near.lat, near.lon, it.latitude, it.longitude) <= near.km }
                okList(page(list.map { mapOf("id" to it.id, "title" to it.title, "message" to it.message, "visible" to it.visible) }, q))
            }
            post && path == "ticketing/url" -> {
                val o = obj(body)
                val token = str(o, "memberRefreshToken")
                val m = refreshTokens[token] ?: fail(401, "Unknown refresh token")
                val show = show(str(o, "showtimeId"))
                ok(mapOf("url" to "${d.ticketingUrl}/showtime/${show.id}?memberSession=${newSession(m, token)}"))
            }
            post && path == "booking/session" -> {
                val o = obj(body)
                val show = show(str(o, "showtimeId"))
                if (str(o, "theaterId") != show.theater.id.toString()) fail(400, "Showtime ${show.id} is not in theater ${str(o, "theaterId")}")
                if (show.at.isBefore(LocalDateTime.now())) fail(400, "Showtime ${show.id} has started")
                val id = "BS-" + UUID.randomUUID().toString().take(8)
                // The API's booking session names no member: the booking goes to the member who logged in last, if still in session
                val member = lastSessionId?.let { sid -> sessions[sid]?.takeIf { it.expires > System.currentTimeMillis() }?.member }
                bookingSessions[id] = BookingSession(id, show, member)
                ok(mapOf("sessionId" to id))
            }
            method == "DELETE" && s.size == 3 && s[0] == "booking" && s[1] == "session" -> {
                bookingSessions.remove(s[2]) ?: fail(404, "Booking session ${s[2]} not found")
                ok(mapOf("sessionId" to s[2]))
            }
            s.size == 4 && s[0] == "booking" && s[1] == "session" && (get || post) -> bookingStep(bookingSession(s[2]), s[3], post, body)
            post && path == "booking/order" -> completeOrder(q, obj(body))
            get && s.size == 2 && s[0] == "booking" -> ok(mapOf("order" to order(booking(s[1]))))
            post && path == "concession/prepare" -> {
                val o = obj(body)
                val b = booking(str(o, "posBookingRef"))
                val cinemaId = str(o, "cinemaId")
                if (cinemaId != b.theater.id.toString() && cinemaId != b.theater.boxofficeId) fail(400, "Booking ${b.reference} is not in cinema $cinemaId")
                if (b.food.isEmpty()) fail(400, "Booking ${b.reference} has no food order")
                if (o.get("startOrder")?.asBoolean == true) {
                    if (b.at.isBefore(LocalDateTime.now())) fail(400, "The showtime of ${b.reference} is over")
                    foodStarted += b.reference!!
                }
                ok(if (b.reference in foodStarted) "collected" else "notCollected")
            }
            get && s.size == 2 && s[0] == "config" -> {
                if (s[1] != d.config.appId) fail(404, "Unknown app ${s[1]}")
                if (q["key"] != d.config.key) fail(403, "Wrong key")
                gson.toJson(mapOf("isUpdateRequired" to d.config.isUpdateRequired, "updateMode" to d.config.updateMode,
                    "ddayDate" to d.config.ddayOffset?.let { day(it).toString() }))
            }
            else -> fail(404, "No endpoint $method /$path")
        }
    }

    // == Answers ==

    private fun ok(vararg items: Any?) = gson.toJson(mapOf("success" to true, "data" to items.toList()))
    private fun okList(items: List<Any?>) = gson.toJson(mapOf("success" to true, "data" to items))
    private fun errorJson(code: Int, message: String) =
        gson.toJson(mapOf("success" to false, "data" to emptyList<Any>(), "error" to mapOf("code" to code, "message" to message)))
    private fun fail(status: Int, message: String): Nothing = throw ApiError(status, message)

    // The pass token is a JSON string in the body
    private fun walletToken(content: Map<String, Any?>) =
        gson.toJson(Base64.getUrlEncoder().withoutPadding().encodeToString(gson.toJson(content).toByteArray()))

    private fun obj(body: String): JsonObject =
        runCatching { JsonParser.parseString(body).asJsonObject }.getOrElse { fail(400, "A JSON object body is required") }
    private fun str(o: JsonObject, name: String): String =
        o.get(name)?.takeIf { !it.isJsonNull }?.asString?.takeIf { it.isNotBlank() } ?: fail(400, "$name is required")

    private fun day(offset: Int): LocalDate = LocalDate.now().plusDays(offset.toLong())
    private fun dt(t: LocalDateTime): String = t.format(apiDate)
    private fun date(q: Map<String, String>, name: String): LocalDate? = q[name]?.let { LocalDate.parse(it.take(10)) }

    private fun theater(id: Int) = d.theaters.first { it.id == id }
    private fun movie(id: String) = d.movies.first { it.id == id }
    private fun event(id: String) = d.events.find { it.id == id } ?: fail(404, "Event $id not found")
    private fun card(number: String) = d.cards.find { it.number.equals(number, true) } ?: fail(404, "Card $number not found")
    private fun expired(c: Card) = c.expiryOffset != null && c.expiryOffset < 0
    private fun show(id: String) = shows().find { it.id == id } ?: fail(404, "Showtime $id not found")
    private fun booking(id: String) = bookings.find { it.reference == id || "EXT-${it.reference}" == id } ?: fail(404, "Booking $id not found")
    private fun bookingSession(id: String) = bookingSessions[id] ?: fail(404, "Booking session $id not found")
    private fun name(m: Member) = listOfNotNull(m.profile.get("firstName")?.asString, m.profile.get("lastName")?.asString).joinToString(" ")

    // Every showtime of the data file, dated from today
    private fun shows(): List<Show> = d.showtimes.flatMap { g ->
        val groupingId = "${g.theater}-${g.movie}-" + g.attributes.joinToString("+").ifEmpty { "std" }
        g.days.flatMap { offset ->
            g.times.map { time ->
                val at = day(offset).atTime(LocalTime.parse(time))
                Show("$groupingId-${at.format(idDate)}", g, groupingId, movie(g.movie), theater(g.theater), at)
            }
        }
    }

    // == Location ==

    private fun near(q: Map<String, String>): Near? {
        val lat = q["latitude"]?.toDouble() ?: return if (q["longitude"] != null) fail(400, "latitude is required") else null
        val lon = q["longitude"]?.toDouble() ?: fail(400, "longitude is required")
        val radius = q["radius"]?.toDouble() ?: fail(400, "radius is required")
        val km = when (q["distanceUnit"]) {
            "km" -> radius
            "mi" -> radius * 1.609344
            else -> fail(400, "distanceUnit must be km or mi")
        }
        val favourites = q["favourites"].orEmpty().split(',').filter { it.isNotBlank() }.map { it.trim().toInt() }.toSet()
        return Near(lat, lon, km, favourites)
    }

    private fun Near.distanceTo(t: Th) = distanceKm(lat, lon, t.latitude, t.longitude)
    private fun Near?.has(t: Th) = this == null || t.id in favourites || distanceTo(t) <= km

    private fun distanceKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val r = Math.toRadians(1.0)
        val h = sin((lat2 - lat1) * r / 2).pow(2) + cos(lat1 * r) * cos(lat2 * r) * sin((lon2 - lon1) * r / 2).pow(2)
        return 2 * 6371.0088 * asin(sqrt(h))
    }

    private fun <T> page(list: List<T>, q: Map<String, String>): List<T> {
        val page = q["page"]?.toInt() ?: return list
        if (page < 1) fail(400, "page starts at 1")
        return list.drop((page - 1) * d.pageSize).take(d.pageSize)
    }

    // == Theaters, movies, events ==

    private fun theaterJson(t: Th) = mapOf("id" to t.id, "boxofficeId" to t.boxofficeId, "name" to t.name, "address" to t.address,
        "latitude" to t.latitude, "longitude" to t.longitude, "premium" to t.premium)

    private fun attributes(ids: List<String>) = ids.map { id -> d.attributes.first { it.id == id } }

    // detailed or extraField "attribute" adds the attributes
    private fun withAttributes(q: Map<String, String>) =
        q["detailed"] == "true" || q["extraField"].orEmpty().split(',').any { it.trim() == "attribute" }

    private fun showJson(s: Show, attributes: Boolean) = mapOf("id" to s.id, "movieId" to s.movie.id, "theaterId" to s.theater.id,
        "showtime" to dt(s.at), "bookingUrl" to "${d.ticketingUrl}/showtime/${s.id}", "groupingId" to s.groupingId,
        "attributes" to if (attributes) attributes(s.group.attributes) else null)

    private fun movieJson(m: Mv) = mapOf("id" to m.id, "boxofficeId" to m.boxofficeId, "internalId" to m.internalId, "title" to m.title,
        "posterPicture" to m.posterPicture, "still" to m.still, "certification" to m.certification, "trailer" to m.trailer,
        "duration" to m.duration, "releaseDate" to dt(day(m.releaseOffset).atStartOfDay()), "synopsis" to m.synopsis,
        "pressRating" to m.pressRating, "userRating" to m.userRating, "warning" to m.warning,
        "mediaItems" to m.mediaItems?.map { mapOf("url" to it) })

    // The days asked (date, or dateFrom..dateTo), else from today on
    private fun days(q: Map<String, String>): Pair<LocalDate, LocalDate> {
        val from = date(q, "date") ?: date(q, "dateFrom") ?: LocalDate.now()
        val to = date(q, "date") ?: date(q, "dateTo") ?: LocalDate.MAX
        if (from.isAfter(to)) fail(400, "dateFrom is after dateTo")
        return from to to
    }

    private fun theaterDetails(id: String, q: Map<String, String>): String {
        val t = d.theaters.find { it.id.toString() == id } ?: fail(404, "Theater $id not found")
        val (from, to) = days(q)
        val attributes = withAttributes(q)
        val movies = shows().filter { it.theater == t && it.at.toLocalDate() in from..to }.sortedBy { it.at }.groupBy { it.movie }
            .map { (m, shows) -> mapOf("id" to m.id, "showtimes" to shows.map { showJson(it, attributes) }) }
        return ok(theaterJson(t) + mapOf("attributes" to if (attributes) attributes(t.attributes) else null, "movies" to movies))
    }

    private fun moviesList(q: Map<String, String>, nowPlaying: Boolean): String {
        val near = near(q)
        val shows = shows().filter { !it.at.toLocalDate().isBefore(LocalDate.now()) }
        val movies = d.movies.filter { m ->
            val playsNear = shows.any { it.movie == m && near.has(it.theater) }
            if (nowPlaying) m.releaseOffset <= 0 && playsNear
            // a coming movie with no showtimes yet opens everywhere
            else m.releaseOffset > 0 && (playsNear || shows.none { it.movie == m })
        }.sortedBy { it.releaseOffset }
        return okList(page(movies.map { movieJson(it) }, q))
    }

    // The movie with the showtimes of the days asked at the theaters near (or favourite), and those theaters
    private fun movieDetails(m: Mv, q: Map<String, String>, from: LocalDate = days(q).first, to: LocalDate = days(q).second,
                             only: (Show) -> Boolean = { true }): String {
        val near = near(q)
        val attributes = withAttributes(q)
        val shows = shows().filter { it.movie == m && it.at.toLocalDate() in from..to && near.has(it.theater) && only(it) }.sortedBy { it.at }
        val theaters = shows.map { it.theater }.distinct()
            .let { list -> if (near != null && q["preSort"] == "1") list.sortedBy { near.distanceTo(it) } else list.sortedBy { it.name } }
        return ok(movieJson(m) + mapOf("theaters" to theaters.map { theaterJson(it) }, "showtimes" to shows.map { showJson(it, attributes) }))
    }

    private fun eventJson(e: Ev, single: Boolean) = mapOf("id" to e.id, "typeId" to e.typeId, "title" to e.title, "poster" to e.poster,
        "startDate" to dt(day(e.startOffset).atStartOfDay()), "endDate" to dt(day(e.endOffset).atTime(23, 59, 59)),
        "shortSynopsis" to e.shortSynopsis, "longSynopsis" to e.longSynopsis, "bookingUrl" to "${d.ticketingUrl}/event/${e.id}",
        "buttonLabel" to e.buttonLabel, "mediaItems" to e.mediaItems?.map { mapOf("url" to it) }) +
        if (!single) emptyMap<String, Any?>() else mapOf(
            "movies" to e.movies.map { b -> mapOf("boxofficeId" to b, "title" to d.movies.find { it.boxofficeId == b }?.title) },
            "theaters" to e.theaters.map { theaterJson(theater(it)) })

    // == Members ==

    private fun login(o: JsonObject): String {
        val identifier = str(o, "identifier")
        val password = str(o, "password")
        val m = d.members.find { it.identifier.equals(identifier, true) && it.password == password }
            ?: fail(401, "Wrong identifier or password")
        if (m.mustChangePassword) fail(403, "The password must be changed")
        val token = UUID.randomUUID().toString()
        refreshTokens[token] = m
        return ok(connexion(m, token))
    }

    private fun newSession(m: Member, refreshToken: String): String {
        val id = UUID.randomUUID().toString()
        sessions[id] = Session(m, refreshToken, System.currentTimeMillis() + d.sessionMinutes * 60_000L)
        lastSessionId = id
        return id
    }

    private fun connexion(m: Member, refreshToken: String) =
        mapOf("sessionId" to newSession(m, refreshToken), "refreshToken" to refreshToken, "profile" to profile(m))

    private fun member(sessionId: String): Member {
        val s = sessions[sessionId] ?: fail(401, "Unknown session")
        if (s.expires < System.currentTimeMillis()) {
            sessions.remove(sessionId)
            fail(401, "Session expired")
        }
        return s.member
    }

    private fun profile(m: Member): JsonObject = m.profile.deepCopy().apply {
        m.pointsExpiryOffset?.let { addProperty("pointsExpirationDate", dt(day(it).atStartOfDay())) }
        d.cards.find { it.type == "loyalty" && cardOwners[it.number] == m.identifier }
            ?.let { c -> add("loyaltyCard", JsonObject().apply { addProperty("cardNumber", c.number) }) }
    }

    private fun cardsOf(m: Member) = d.cards.filter { cardOwners[it.number] == m.identifier }.map { c ->
        mapOf("number" to c.number, "id" to c.id, "title" to (cardTitles[c.number] ?: c.title), "type" to c.type,
            "balance" to if (expired(c)) 0 else c.balance, "expiracy" to c.expiryOffset?.let { dt(day(it).atStartOfDay()) })
    }

    private fun addCard(o: JsonObject): String {
        val m = member(str(o, "memberSessionId"))
        val c = card(str(o, "number"))
        if (c.type == "loyalty") fail(400, "A loyalty card can't be added")
        if (o.get("securityCode")?.takeIf { !it.isJsonNull }?.asString != c.securityCode) fail(403, "Wrong security code")
        if (expired(c)) fail(400, "Card ${c.number} has expired")
        cardOwners[c.number]?.let { if (it != m.identifier) fail(409, "Card ${c.number} belongs to another account") }
        cardOwners[c.number] = m.identifier
        o.get("title")?.takeIf { !it.isJsonNull && it.asString.isNotBlank() }?.let { cardTitles[c.number] = it.asString }
        return ok(mapOf("giftCards" to cardsOf(m)))
    }

    private fun deleteCard(o: JsonObject): String {
        val m = member(str(o, "memberSessionId"))
        val number = o.get("number")?.takeIf { !it.isJsonNull }?.asString
        val id = o.get("cardId")?.takeIf { !it.isJsonNull }?.asString
        val c = d.cards.find { cardOwners[it.number] == m.identifier && (it.number.equals(number, true) || it.id == id) }
            ?: fail(404, "Card ${number ?: id} not found on this account")
        if (c.type == "loyalty") fail(400, "The loyalty card can't be removed")
        cardOwners[c.number] = null
        cardTitles.remove(c.number)
        return ok(mapOf("giftCards" to cardsOf(m)))
    }

    private fun rewards(o: JsonObject): String {
        val m = member(str(o, "sessionId"))
        val withUsed = o.get("usedRewards")?.asBoolean ?: false
        val points = m.profile.get("points")?.asDouble ?: 0.0
        val items = d.rewards.filter { withUsed || it.name !in m.usedRewards.orEmpty() }.map { r ->
            val available = m.entitlements?.get(r.name) ?: 0
            mapOf("name" to r.name, "subname" to r.subname, "displayName" to r.displayName, "img" to r.img, "pointsCost" to r.pointsCost,
                "alwaysActive" to r.alwaysActive, "canReferenceWinned" to (r.alwaysActive || available > 0 || points >= r.pointsCost),
                "entitlement" to mapOf("currentlyAvailable" to available))
        }
        return ok(mapOf("rewardItems" to items))
    }

    // One item per order, newest first: the data file's orders and the bookings made here
    private fun transactions(o: JsonObject): String {
        val m = member(str(o, "sessionId"))
        val max = o.get("maxResults")?.asInt ?: fail(400, "maxResults is required")
        if (max < 1) fail(400, "maxResults must be positive")
        val orders = m.orders.orEmpty().map { Triple(it.id, it.description, day(it.dayOffset).atTime(12, 0)) to it.paidAmount } +
            bookings.filter { it.member == m && it.orderedAt != null }.map { b ->
                val order = order(b)
                Triple(order["externalOrderId"] as String, "${order["ticketsString"]} - ${b.movie.title}", b.orderedAt!!) to (order["grandTotal"] as Int) / 100.0
            }
        return okList(orders.sortedByDescending { it.first.third }.take(max).map { (order, paid) ->
            mapOf("id" to order.first, "description" to order.second, "date" to dt(order.third), "paidAmount" to paid)
        })
    }

    // == Booking ==

    private fun price(t: TicketType, theater: Th) = t.price + if (theater.premium) d.premiumSurcharge else 0

    private fun freeSeats(s: BookingSession): List<String> {
        val taken = bookings.filter { it.theater == s.show.theater && it.screen == s.show.group.screen && it.at == s.show.at }.flatMap { it.seats } +
            bookingSessions.values.filter { it !== s && it.show.id == s.show.id }.flatMap { it.seats.orEmpty() }
        return d.seatRows.flatMap { row -> (1..d.seatsPerRow).map { "$row$it" } }.filter { it !in taken }
    }

    private fun draft(s: BookingSession) = Bk(null, s.member, s.show.theater, s.show.movie, s.show.group.screen, s.show.at,
        s.seats.orEmpty(), s.tickets.orEmpty(), emptyList(), 0, "", null)

    private fun bookingStep(s: BookingSession, step: String, post: Boolean, body: String): String = when {
        step == "tickets" && !post -> ok(mapOf("tickets" to d.ticketTypes.map {
            mapOf("id" to it.id, "name" to it.name, "price" to price(it, s.show.theater))
        }))
        step == "tickets" -> {
            val picked = obj(body).entrySet().associate { (id, n) ->
                if (d.ticketTypes.none { it.id == id }) fail(400, "Unknown ticket $id")
                if (n.asInt < 0) fail(400, "A quantity can't be negative")
                id to n.asInt
            }.filterValues { it > 0 }
            val count = picked.values.sum()
            if (count == 0) fail(400, "Pick at least one ticket")
            if (count > freeSeats(s).size) fail(409, "Only ${freeSeats(s).size} seats are left")
            s.tickets = picked
            s.seats = null
            s.paymentStarted = false
            ok(mapOf("order" to order(draft(s))))
        }
        step == "seats" && !post -> {
            if (s.tickets == null) fail(409, "Pick the tickets first")
            okList(freeSeats(s).map { mapOf("id" to it) })
        }
        step == "seats" -> {
            val tickets = s.tickets ?: fail(409, "Pick the tickets first")
            val seats = runCatching { JsonParser.parseString(body).asJsonArray.map { it.asString } }.getOrElse { fail(400, "A list of seat ids is required") }
            if (seats.distinct().size != tickets.values.sum()) fail(400, "Pick one seat per ticket (${tickets.values.sum()})")
            val free = freeSeats(s)
            seats.find { it !in free }?.let { fail(409, "Seat $it is not free") }
            s.seats = seats
            ok(mapOf("order" to order(draft(s))))
        }
        step == "payment" && post -> {
            if (s.tickets == null) fail(409, "Pick the tickets first")
            s.paymentStarted = true
            ok(mapOf("url" to "${d.paymentUrl}/checkout/${s.id}?amount=${order(draft(s))["grandTotal"]}&currency=${d.currency}"))
        }
        else -> fail(404, "No endpoint for booking session step $step")
    }

    // confirm=false only answers the order as it would be booked
    private fun completeOrder(q: Map<String, String>, o: JsonObject): String {
        val s = bookingSession(str(o, "sessionId"))
        if (!s.paymentStarted) fail(409, "The payment of ${s.id} was not initialised")
        val payment = o.get("paymentReference")?.takeIf { !it.isJsonNull }?.asString?.takeIf { it.isNotBlank() }
            ?: fail(402, "The payment is not confirmed")
        if (q["confirm"]?.toBooleanStrict() == false) return ok(mapOf("order" to order(draft(s))))
        if (s.show.at.isBefore(LocalDateTime.now())) fail(400, "Showtime ${s.show.id} has started")
        val reference = "GR" + (8001 + bookingCount++)
        val b = Bk(reference, s.member, s.show.theater, s.show.movie, s.show.group.screen, s.show.at, s.seats.orEmpty(),
            s.tickets.orEmpty(), emptyList(), 0, "Card $payment", LocalDateTime.now().withNano(0))
        bookings += b
        bookingSessions.remove(s.id)
        return ok(mapOf("order" to order(b)))
    }

    private fun order(b: Bk): Map<String, Any?> {
        fun line(type: String, name: String, quantity: Int, unit: Int) =
            mapOf("unitType" to type, "unitName" to name, "quantity" to quantity, "unitPrice" to unit, "totalPrice" to unit * quantity)
        val lines = b.tickets.map { (id, n) -> d.ticketTypes.first { it.id == id }.let { line("Tickets", it.name, n, price(it, b.theater)) } } +
            b.food.map { line("Concession", it.name, it.quantity, it.unitPrice) } +
            (if (b.donation > 0) listOf(line("Donation", "Donation", 1, b.donation)) else emptyList())
        val total = lines.sumOf { it["totalPrice"] as Int }
        val ref = b.reference
        val barcodes = if (ref == null) emptyList() else listOf(mapOf("code" to "ET$ref", "type" to "eticket", "format" to "qrcode")) +
            (if (b.food.isEmpty()) emptyList() else listOf(mapOf("code" to "FB$ref", "type" to "food", "format" to "barcode")))
        return mapOf(
            "booking" to mapOf("reference" to ref, "seats" to b.seats.map { mapOf("name" to it) }, "barcodes" to barcodes,
                "showtimeSummary" to mapOf(
                    "movie" to mapOf("title" to b.movie.title, "posterPicture" to b.movie.posterPicture, "certification" to b.movie.certification),
                    "theaterId" to b.theater.id, "theaterName" to b.theater.name, "screenName" to b.screen, "showtime" to dt(b.at))),
            "payments" to mapOf("summary" to if (ref == null) emptyList() else listOf(mapOf("method" to b.payment, "amount" to total))),
            "charges" to mapOf("chargesSummary" to lines),
            "externalOrderId" to ref?.let { "EXT-$it" }, "customerName" to (b.member?.let { name(it) } ?: "Guest"),
            "clientName" to d.clientName, "currencySymbol" to d.currencySymbol, "grandTotal" to total, "donation" to b.donation,
            "ticketsString" to b.tickets.entries.joinToString(", ") { (id, n) -> "$n x ${d.ticketTypes.first { it.id == id }.name}" },
            "cancellationUrl" to ref?.let { "${d.ticketingUrl}/cancel/$it" },
            "prepareConcessionActive" to (b.food.isNotEmpty() && b.at.isAfter(LocalDateTime.now())))
    }

    companion object {
        /** Standalone run: args = [port (default 8080)] [data file]. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = if (args.size > 1) BackendServer(File(args[1])) else BackendServer()
            val port = server.start(args.getOrNull(0)?.toInt() ?: 8080)
            println("Backend stand-in on http://127.0.0.1:$port/")
        }
    }
}
