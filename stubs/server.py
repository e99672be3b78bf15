#!/usr/bin/env python3
"""Stand-in server for the app's `_seal` cloud API (the vendor's cloud can't be had here).

Answers the functions the app calls (GET {url}{function}?appId=..&token=..&...) and the multipart
upload (POST {url}common_file_upload) with the app's JSON envelope
{"head": {"errcode", "errdesc", "token"}, "body": {...}}, doing the real work on the records of a
data file (stubs/data.json by default); changes live in memory while it runs. Uploaded photos and
the data file's pictures are served back under {url}files/.

    python3 stubs/server.py --port 8080      # prints its base URL, e.g. http://127.0.0.1:8080/_seal/
"""
import argparse
import base64
import binascii
import datetime
import json
import math
import os
import threading
import uuid
from email import policy
from email.parser import BytesParser
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote

HERE = os.path.dirname(os.path.abspath(__file__))
PREFIX = '/_seal/'
FMT = '%Y-%m-%d %H:%M:%S'
PICTURES = ('product_picture', 'product_security_pictor', 'upper_seal_pic_a', 'upper_seal_pic_b',
            'off_seal_pic_a', 'off_seal_pic_b', 'err_pic_a', 'err_pic_b')
FIELDS = ('batch_number', 'product_number', 'generate_state', 'create_time', 'product_specs',
          'transport_carrier', 'query_count', 'query_time') + PICTURES + tuple(
    p + f for p in ('upper_seal', 'off_seal') for f in ('_user_name', '_time', '_address', '_address_coordinate')) + (
    'err_user_name', 'err_time', 'err_address', 'err_address_coordinate', 'err_describe')


class Failure(Exception):
    def __init__(self, errcode, errdesc):
        super().__init__(errdesc)
        self.errcode, self.errdesc = errcode, errdesc


def now():
    return datetime.datetime.now().strftime(FMT)


class Store:
    def __init__(self, data):
        self.data = data
        self.tokens = {}      # token -> account
        self.files = {}       # storage path -> bytes
        self.lock = threading.Lock()

    def user(self, params):
        account = self.tokens.get(params.get('token', ''))
        if account is None:
            raise Failure('10002', '登录已失效，请重新登录')
        return account

    def product(self, params):
        for product in self.data['products']:
            if product['batch_number'] == params.get('batch_number') and product['product_number'] == params.get('product_number'):
                return product
        raise Failure('10501', '无效的产品')

    def view(self, product, base):
        """A product as the app reads it: every field present, pictures as URLs this server serves."""
        body = {k: str(product.get(k, '')) for k in FIELDS}
        for k in PICTURES:
            body[k] = base + 'files/' + body[k] if body[k] else ''
        return body

    def row(self, product, base):
        """A list row: the product plus its transport times in minutes, measured against its plan."""
        row = self.view(product, base)
        start = datetime.datetime.strptime(product['upper_seal_time'], FMT)
        end = datetime.datetime.strptime(product.get('off_seal_time') or now(), FMT)
        minutes = int((end - start).total_seconds() // 60)
        row['transport_time'] = str(minutes)
        plan = product.get('transport_estimate_time')
        if plan is None:
            row['transport_status'] = '2'
        else:
            row['transport_estimate_time'] = str(plan)
            row['transport_time_difference'] = str(max(0, minutes - plan))
            row['estimate_time_difference'] = str(max(0, plan - minutes))
            row['transport_status'] = '1' if minutes <= plan else ('3' if product.get('off_seal_time') else '4')
        return row

    def change_state(self, params, fromstate, tostate, prefix):
        user = self.user(params)
        product = self.product(params)
        if product['generate_state'] != fromstate:
            raise Failure('10502', '产品当前状态不能进行此操作')
        product['generate_state'] = tostate
        product[prefix + '_user_name'] = user['app_user_name']
        product[prefix + '_time'] = now()
        for key, value in params.items():
            if key.startswith(prefix + '_') or key == 'transport_carrier':
                product[key] = value
        return {}

    # ---- the functions ----

    def app_user_login(self, params, base):
        try:
            password = base64.b64decode(params.get('app_password', '').strip(), validate=True).decode()
        except (binascii.Error, UnicodeDecodeError):
            password = None
        for account in self.data['accounts']:
            if account['app_login_name'] == params.get('app_login_name') and account['password'] == password:
                token = uuid.uuid4().hex
                self.tokens[token] = account
                return {'agent_name': account['agent_name'], 'app_user_name': account['app_user_name']}, token
        raise Failure('10001', '账号或密码错误')

    def app_info_query(self, params, base):
        app = self.data['app']
        return {'app_version': app['app_version'], 'app_download_url': base + app['app_download_url']}

    def app_query_role_power_list(self, params, base):
        role = self.data['roles'][self.user(params)['role']]
        return {'q': [{'power_address': power} for power in role]}

    def app_product_detail_by_code(self, params, base):
        self.user(params)
        code = params.get('code', '')
        for product in self.data['products']:
            query_type = '1' if code == product['product_code'] else '2' if code == product['security_code'] else None
            if query_type:
                product['query_count'] = int(product.get('query_count', 0)) + 1
                product['query_time'] = now()
                return dict(self.view(product, base), query_type=query_type)
        raise Failure('10501', '无效的产品码')

    def app_product_upper_seal(self, params, base):
        return self.change_state(params, '1', '2', 'upper_seal')

    def app_product_off_seal(self, params, base):
        return self.change_state(params, '2', '4', 'off_seal')

    def app_product_err(self, params, base):
        return self.change_state(params, '2', '5', 'err')

    def app_product_detail(self, params, base):
        self.user(params)
        return self.view(self.product(params), base)

    def app_produce_list(self, params, base, own=False):
        user = self.user(params)
        rows = []
        for product in self.data['products']:
            sealed = product.get('upper_seal_time', '')
            if not sealed:
                continue
            if own and user['app_user_name'] not in (product.get(k) for k in ('upper_seal_user_name', 'off_seal_user_name', 'err_user_name')):
                continue
            if params.get('begin_date') and sealed < params['begin_date'] or params.get('end_date') and sealed > params['end_date']:
                continue
            if params.get('transport_carrier', '') not in product.get('transport_carrier', ''):
                continue
            if params.get('generate_state') and product['generate_state'] != params['generate_state']:
                continue
            rows.append(product)
        if not rows:
            raise Failure('80006', '暂无数据')
        rows.sort(key=lambda p: p['upper_seal_time'], reverse=True)
        size = int(params.get('pagesize') or 10)
        page = int(params.get('pagenum') or 1)
        return {'q': [self.row(p, base) for p in rows[(page - 1) * size:page * size]],
                'totalpages': math.ceil(len(rows) / size)}

    def app_produce_list_user(self, params, base):
        return self.app_produce_list(params, base, own=True)

    def app_user_update_password(self, params, base):
        account = self.user(params)
        try:
            password = base64.b64decode(params.get('app_password', '').strip(), validate=True).decode()
        except (binascii.Error, UnicodeDecodeError):
            password = ''
        if not password:
            raise Failure('10003', '新密码无效')
        account['password'] = password
        return {}

    def common_file_upload(self, params, base, upload=None):
        self.user(params)
        if not upload:
            raise Failure('10004', '没有文件')
        name, data = upload
        path = 'upload/' + uuid.uuid4().hex + os.path.splitext(name)[1]
        self.files[path] = data
        return {'storage_path': path, 'access_path': base + 'files/' + path}


def handler(store):
    class Handler(BaseHTTPRequestHandler):
        def log_message(self, *args):
            pass

        def base(self):
            return 'http://' + self.headers.get('Host', '127.0.0.1') + PREFIX

        def send(self, status, data, ctype):
            self.send_response(status)
            self.send_header('Content-Type', ctype)
            self.send_header('Content-Length', str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def call(self, function, params, upload=None):
            method = getattr(store, function, None) if function.startswith(('app_', 'common_')) else None
            if method is None:
                return self.send(404, b'not found', 'text/plain')
            try:
                with store.lock:
                    result = method(params, self.base(), upload) if upload is not None else method(params, self.base())
                body, token = result if isinstance(result, tuple) else (result, '')
                reply = {'head': {'errcode': '0000', 'errdesc': '成功', 'token': token}, 'body': body}
            except Failure as e:
                reply = {'head': {'errcode': e.errcode, 'errdesc': e.errdesc, 'token': ''}, 'body': {}}
            self.send(200, json.dumps(reply, ensure_ascii=False).encode(), 'application/json; charset=utf-8')

        def do_GET(self):
            path, _, query = self.path.partition('?')
            if not path.startswith(PREFIX):
                return self.send(404, b'not found', 'text/plain')
            function = path[len(PREFIX):]
            if function.startswith('files/'):
                return self.serve(function[len('files/'):])
            params = {}
            for pair in query.split('&'):
                key, _, value = pair.partition('=')
                if key:
                    params[unquote(key)] = unquote(value)   # a '+' stays a '+'
            self.call(function, params)

        def do_POST(self):
            length = int(self.headers.get('Content-Length', 0))
            raw = ('Content-Type: ' + self.headers.get('Content-Type', '') + '\r\n\r\n').encode() + self.rfile.read(length)
            params, upload = {}, ()
            for part in BytesParser(policy=policy.HTTP).parsebytes(raw).iter_parts():
                name = part.get_param('name', header='content-disposition')
                if part.get_filename():
                    upload = (part.get_filename(), part.get_payload(decode=True))
                else:
                    params[name] = part.get_content().strip()
            self.call(self.path[len(PREFIX):], params, upload)

        def serve(self, path):
            data = store.files.get(path)
            local = os.path.join(HERE, 'files', os.path.basename(path))
            if data is None and os.path.isfile(local):
                with open(local, 'rb') as f:
                    data = f.read()
            if data is None:
                return self.send(404, b'not found', 'text/plain')
            self.send(200, data, 'application/octet-stream')
    return Handler


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument('--port', type=int, default=8080, help='0 picks a free port')
    parser.add_argument('--data', default=os.path.join(HERE, 'data.json'))
    args = parser.parse_args()
    with open(args.data, encoding='utf-8') as f:
        store = Store(json.load(f))
    server = ThreadingHTTPServer(('127.0.0.1', args.port), handler(store))
    print('http://127.0.0.1:%d%s' % (server.server_address[1], PREFIX), flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
