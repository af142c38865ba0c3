#!/usr/bin/env python3
"""Stand-ins for the services around the chat.example XMPP server; started by start-services.sh.

- Web services, on 127.0.0.1:8080, reached as the JVM's http.proxyHost/http.proxyPort (so requests
  carry absolute URIs): register.php of chat.chatnet.example creates the account on ejabberd
  (ejabberdctl register) and answers in the body format RegisterForm parses; update.php of
  chat.example answers the version written in RUN/latest-version.
- The MSN and Yahoo gateways msn.chat.example and yahoo.chat.example: an XEP-0114 component on
  ejabberd's 127.0.0.1:5275 answering jabber:iq:register get/set/remove, registrations kept in
  RUN/gateways.json. At connect it also creates the pubsub nodes the friend search subscribes to.
- The operator's SMS relay: a pass-through to ejabberd on 127.0.0.2:5222 that inserts
  <message MsgType='SMSIncoming' fromnumber='N' SMSBody='text'/> (ejabberd drops such attributes)
  for a logged-in user: `standins.py --sms-in USER NUMBER TEXT` or GET /sms-in?to=&from=&text=.
  A client's message to a phone number (digits only) is taken as an SMS, not passed to ejabberd:
  it is appended as "to NUMBER<TAB>text" to RUN/sms-sent.log.

Usage: standins.py RUN_DIR (RUN_DIR holds ejabberd's conf/, spool/ and logs/).
"""
import hashlib, json, re, socket, subprocess, sys, threading, time
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit, urlencode
from urllib.request import urlopen
from xml.parsers import expat
from xml.sax.saxutils import quoteattr, escape, unescape

if sys.argv[1] == '--sms-in':
    print(urlopen('http://127.0.0.1:8080/sms-in?' + urlencode(dict(zip(('to', 'from', 'text'), sys.argv[2:5])))).read().decode())
    sys.exit()
RUN = sys.argv[1]
CTL = ['ejabberdctl', '-d', RUN + '/conf', '--spool', RUN + '/spool', '--logs', RUN + '/logs']
LOCK = threading.Lock()
RELAYS = []  # one dict per client connection through the SMS relay


def load(name):
    try:
        with open(RUN + '/' + name) as f:
            return json.load(f)
    except FileNotFoundError:
        return {}


def save(name, data):
    with open(RUN + '/' + name, 'w') as f:
        json.dump(data, f, indent=1, ensure_ascii=False)


def register(user, password, mail):
    """Body: chars 23..26 'fail' + chars 42..52 error code, or chars 23..32 'successful' (53 chars)."""
    with LOCK:
        mails = load('mails.json')
        if mail.lower() in mails:
            return 'status_of_registration=fail&error_code_is=MAIL_REPEAT'
        r = subprocess.run(CTL + ['register', user, 'chat.example', password], capture_output=True, text=True)
        if r.returncode == 0:
            mails[mail.lower()] = user
            save('mails.json', mails)
            return 'status_of_registration=successful&user_created=000000'
        return 'status_of_registration=fail&error_code_is=' + ('USER_REPEAT' if 'conflict' in r.stdout else 'REG_FAILURE')


def sms_in(to, number, text):
    user = to.split('@')[0].lower()
    msg = ("<message type='chat' from='chat.example' to=%s MsgType='SMSIncoming' fromnumber=%s SMSBody=%s/>"
           % (quoteattr(user + '@chat.example'), quoteattr(number), quoteattr(text))).encode()
    n = 0
    for r in list(RELAYS):
        if r['user'] == user:
            with r['lock']:
                r['pending'].append(msg)
                if r['safe']:
                    flush(r)
            n += 1
    return 'delivered to %d connection(s) of %s\n' % (n, user)


class Http(BaseHTTPRequestHandler):
    def do_GET(self):
        u = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(u.query).items()}
        if u.path.endswith('/update.php'):
            with open(RUN + '/latest-version') as f:
                body = f.read().strip()
        elif u.path.endswith('/register.php'):
            body = register(q.get('username', ''), q.get('password', ''), q.get('mail', ''))
        elif u.path == '/sms-in':
            body = sms_in(q.get('to', ''), q.get('from', ''), q.get('text', ''))
        else:
            return self.send_error(404)
        b = body.encode()
        self.send_response(200)
        self.send_header('Content-Type', 'text/plain; charset=utf-8')
        self.send_header('Content-Length', str(len(b)))
        self.end_headers()
        time.sleep(0.2)  # the body follows the headers a moment later, as from a server still at work
        self.wfile.write(b)


def gateway_reply(iq):
    """The gateway's (msn. or yahoo.) answer to a jabber:iq:register get/set, or an error for other gets/sets."""
    if not iq.tag.endswith('}iq') or iq.get('type') not in ('get', 'set'):
        return None
    host = iq.get('to')
    ns = '{jabber:iq:register}'
    q, jid = iq.find(ns + 'query'), iq.get('from').split('/')[0]
    head = lambda t: "<iq type='%s' from='%s' to=%s id=%s>" % (t, host, quoteattr(iq.get('from')), quoteattr(iq.get('id', '')))
    if q is None:
        return head('error') + "<error type='cancel'><feature-not-implemented xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>"
    with LOCK:
        regs = load('gateways.json')
        mine = regs.setdefault(host, {})
        if iq.get('type') == 'get':
            u, p = mine.get(jid, ('', ''))
            return (head('result') + "<query xmlns='jabber:iq:register'>"
                    + ('<registered/>' if u else '<instructions>Enter your %s ID and password</instructions>' % host.split('.')[0])
                    + '<username>%s</username><password>%s</password></query></iq>' % (escape(u), escape(p)))
        if q.find(ns + 'remove') is not None:
            mine.pop(jid, None)
        elif q.findtext(ns + 'username') and q.findtext(ns + 'password'):
            mine[jid] = [q.findtext(ns + 'username'), q.findtext(ns + 'password')]
        else:
            return head('error') + "<error type='modify'><not-acceptable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>"
        save('gateways.json', regs)
    return head('result') + '</iq>'


def gateway(host):
    """XEP-0114 component; ejabberd routes both gateway hosts to it. Reconnects when ejabberd goes away."""
    while True:
        try:
            s = socket.create_connection(('127.0.0.1', 5275))
            s.sendall(("<stream:stream xmlns='jabber:component:accept' xmlns:stream="
                       "'http://etherx.jabber.org/streams' to='%s'>" % host).encode())
            parser, depth = ET.XMLPullParser(['start', 'end']), 0
            while True:
                data = s.recv(65536)
                if not data:
                    break
                parser.feed(data)
                for event, el in parser.read_events():
                    depth += 1 if event == 'start' else -1
                    if event == 'start' and depth == 1:
                        digest = hashlib.sha1((el.get('id') + 'gateway').encode()).hexdigest()
                        s.sendall(('<handshake>%s</handshake>' % digest).encode())
                    elif event == 'end' and depth == 1 and el.tag.endswith('handshake'):
                        for node in [a + b + c for a in ('Nam', 'Nữ') for b in ('Nam', 'Nữ', 'Tất cả')
                                     for c in ('Chat chit', 'Kết bạn', 'Hẹn hò')]:
                            s.sendall(("<iq type='set' from='%s' to='pubsub.chat.example' id='mknode'><pubsub xmlns="
                                       "'http://jabber.org/protocol/pubsub'><create node=%s/></pubsub></iq>"
                                       % (host, quoteattr(node))).encode())
                    elif event == 'end' and depth == 1:
                        reply = gateway_reply(el)
                        if reply:
                            s.sendall(reply.encode())
                        el.clear()
        except OSError:
            pass
        time.sleep(2)


SMS_OUT = re.compile(rb"""<message\b[^>]*\bto=(["'])(\d+)\1.*?</message>""", re.S)


def sms_out(m):
    body = re.search(rb'<body>(.*?)</body>', m.group(0), re.S)
    with LOCK, open(RUN + '/sms-sent.log', 'a') as f:
        f.write('to %s\t%s\n' % (m.group(2).decode(), unescape(body.group(1).decode()) if body else ''))
    return b''


def flush(r):
    for m in r['pending']:
        r['client'].sendall(m)
    r['pending'].clear()


def relay(client):
    """Passes one client connection through to ejabberd; SMS go in only between two stanzas."""
    server = socket.create_connection(('127.0.0.1', 5222))
    r = {'client': client, 'user': None, 'safe': False, 'pending': [], 'lock': threading.Lock(), 'depth': 0}

    def upstream():
        try:
            while True:
                data = client.recv(65536)
                if not data:
                    break
                m = re.search(rb'<username>([^<]+)</username>', data)
                if m and r['user'] is None:
                    r['user'] = m.group(1).decode().lower()
                data = SMS_OUT.sub(sms_out, data)
                if data:
                    server.sendall(data)
        except OSError:
            pass
        server.close()

    def count(d):
        r['depth'] += d
    parser = expat.ParserCreate()
    parser.StartElementHandler = lambda name, attrs: count(1)
    parser.EndElementHandler = lambda name: count(-1)
    threading.Thread(target=upstream, daemon=True).start()
    RELAYS.append(r)
    try:
        while True:
            data = server.recv(65536)
            if not data:
                break
            parser.Parse(data)
            with r['lock']:
                client.sendall(data)
                if data.strip():
                    r['safe'] = r['depth'] == 1 and data.rstrip().endswith(b'>')
                if r['safe']:
                    flush(r)
    except (OSError, expat.ExpatError):
        pass
    RELAYS.remove(r)
    client.close()


def serve_relay():
    srv = socket.create_server(('127.0.0.2', 5222))
    while True:
        threading.Thread(target=relay, args=(srv.accept()[0],), daemon=True).start()


for target, args in ((gateway, ('yahoo.chat.example',)), (serve_relay, ())):
    threading.Thread(target=target, args=args, daemon=True).start()
ThreadingHTTPServer(('127.0.0.1', 8080), Http).serve_forever()
