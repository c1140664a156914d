#!/bin/sh
# Makes the test PKI of com.lordara.cpv and com.lordara.pki.ocsp with openssl (run in this folder):
# root CA -> intermediate CA -> leaves "good" (valid), "revoked" (on the CRL), "expired"
# (notAfter in 2020) and "ocsp" (OCSP signing); inter.crl revokes "revoked" (keyCompromise);
# index.txt is the intermediate's database, as openssl's OCSP responder reads it.
set -e
T=$(mktemp -d)
cat > $T/ca.cnf <<CNF
[ca]
default_ca = ca
[ca]
dir = $T
database = $T/index.txt
new_certs_dir = $T
serial = $T/serial
crlnumber = $T/crlnumber
default_md = sha256
policy = pol
unique_subject = no
preserve = yes
copy_extensions = none
[pol]
commonName = supplied
organizationName = optional
countryName = optional
[ext_ca]
basicConstraints = critical,CA:TRUE
keyUsage = critical,keyCertSign,cRLSign
subjectKeyIdentifier = hash
authorityKeyIdentifier = keyid
[ext_leaf]
basicConstraints = CA:FALSE
keyUsage = critical,digitalSignature
subjectKeyIdentifier = hash
authorityKeyIdentifier = keyid
[ext_ocsp]
basicConstraints = CA:FALSE
keyUsage = critical,digitalSignature
extendedKeyUsage = OCSPSigning
subjectKeyIdentifier = hash
authorityKeyIdentifier = keyid
[ext_crl]
authorityKeyIdentifier = keyid
CNF
key() { openssl genpkey -algorithm RSA -pkeyopt rsa_keygen_bits:1024 -out $T/$1.key 2>/dev/null; }
key root; key inter; key leaf
openssl req -new -x509 -key $T/root.key -subj "/C=KR/O=Lordara Test/CN=Test Root CA" -days 36500 \
  -sha256 -set_serial 1 -config $T/ca.cnf -extensions ext_ca -out $T/root.pem
touch $T/index.txt; echo 10 > $T/serial; echo 01 > $T/crlnumber
openssl req -new -key $T/inter.key -subj "/C=KR/O=Lordara Test/CN=Test Inter CA" -out $T/inter.csr
openssl ca -batch -config $T/ca.cnf -cert $T/root.pem -keyfile $T/root.key -extensions ext_ca \
  -days 36500 -in $T/inter.csr -out $T/inter.pem 2>/dev/null
: > $T/index.txt
sign() { # name ext [dates]
  openssl req -new -key $T/leaf.key -subj "/C=KR/O=Lordara Test/CN=$1" -out $T/$1.csr
  openssl ca -batch -config $T/ca.cnf -cert $T/inter.pem -keyfile $T/inter.key -extensions $2 \
    $3 -in $T/$1.csr -out $T/$1.pem 2>/dev/null
}
sign good ext_leaf "-days 36500"
sign revoked ext_leaf "-days 36500"
sign expired ext_leaf "-startdate 20190101000000Z -enddate 20200101000000Z"
sign ocsp ext_ocsp "-days 36500"
openssl ca -config $T/ca.cnf -cert $T/inter.pem -keyfile $T/inter.key -revoke $T/revoked.pem \
  -crl_reason keyCompromise 2>/dev/null
openssl ca -config $T/ca.cnf -cert $T/inter.pem -keyfile $T/inter.key -gencrl -crldays 36500 \
  -crlexts ext_crl -out $T/inter.crl.pem 2>/dev/null
for c in root inter good revoked expired ocsp; do openssl x509 -in $T/$c.pem -outform DER -out $c.der; done
openssl crl -in $T/inter.crl.pem -outform DER -out inter.crl
openssl pkcs8 -topk8 -nocrypt -in $T/leaf.key -outform DER -out leaf.p8
cp $T/index.txt index.txt
rm -rf $T
